/*
 * Builds a CREATE TABLE IF NOT EXISTS statement from a table name, one required primary-key column
 * and any other columns, in the order they were added. For a table t with primary key id TEXT and
 * a column json TEXT, build returns "CREATE TABLE IF NOT EXISTS t(id TEXT PRIMARY KEY,json
 * TEXT);".
 */
package com.evmero.ihp.data.database;

import android.util.Pair;

import java.util.LinkedList;
import java.util.List;

public class SqlUtil {
	
	public static class SqlCreateBuilder {
		
		private String tableName;
		private String mPrimaryColumn;
		private List<Pair<String, String>> mColumns;
		
		public SqlCreateBuilder setTableName(String tableName){
			this.tableName = tableName;
			return this;
		}
		
		public SqlCreateBuilder addColumn(String columnName, String columnPropertyString) {
			Pair<String, String> column = new Pair<String, String>(columnName, columnPropertyString);
			if(mColumns == null){
				mColumns = new LinkedList<Pair<String,String>>();
			}
			mColumns.add(column);
			return this;
		}
		
		/**
		 * A second call throws. When decorate is not null, it is added after PRIMARY KEY.
		 */
		public SqlCreateBuilder addPrimaryColumn(String columnName, String type, String decorate){
			if(mPrimaryColumn != null){
				throw new IllegalArgumentException("Only one primary key can be set!");
			}
			mPrimaryColumn = columnName + " " + type + " PRIMARY KEY";
			if(decorate != null){
				mPrimaryColumn += " " + decorate;
			}
			return this;
		}
		
		/**
		 * Names and types are joined into the statement as given, with no quoting.
		 */
		public String build(){
			if(tableName == null || tableName.length() == 0){
				throw new IllegalArgumentException("tableName can't be null or empty!");
			}
			if(mPrimaryColumn == null ){
				throw new IllegalArgumentException("primaryKey is not set!");
			}
			
			StringBuilder sb = new StringBuilder();
			sb.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append("(");
			sb.append(mPrimaryColumn);
			if(mColumns != null && !mColumns.isEmpty()){
				for (Pair<String, String> column : mColumns) {
					sb.append(",").append(column.first).append(" ").append(column.second);
				}
			}
			sb.append(");");
			return sb.toString();
		}
	}
}
