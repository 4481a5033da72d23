/*
 * Holds an item list, a boolean defaulting false and two empty-string fields.
 */
package com.soldaren.base.bean;

import java.util.ArrayList;

//服务器端返回的数据列表格式
public class ListContent<T>{
	public ArrayList<T> data;
	public boolean hasMore = false;
	public String area = "";	
	public String baseURL = "";
}
