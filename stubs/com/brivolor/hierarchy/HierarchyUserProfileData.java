package com.brivolor.hierarchy;

/**
 * A plain stand-in for one of the storage server's object types, which is not part of this
 * project.
 */
public class HierarchyUserProfileData
{
}
