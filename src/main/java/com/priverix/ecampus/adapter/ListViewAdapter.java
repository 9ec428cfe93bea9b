package com.priverix.ecampus.adapter;

/**
 * Only its node type is referred to (ChildClassActivity's unused treeNode field).
 */
public class ListViewAdapter {

	public static class TreeNode {
	}
}
