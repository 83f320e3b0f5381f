/*
 * Holds two public static strings naming a refresh intent and a list refresh.
 */
package com.quamerel.todo.data;

public class ConstantData 
{
	public static String  REFRESH_DATA_INTENT = "com.example.quickreminder.data.RefreshIntent";
	public static String REFRESH_LIST = "com.example.quickreminder.data.RefreshList";
}
