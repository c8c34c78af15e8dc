/*
 * Static entry point that builds a fresh TableGenService for each call and returns its result, so
 * the service's DAO field is never reused across calls.
 */
package com.garvarel.tablegen;

import com.garvarel.tablegen.entity.DBConfig;
import com.garvarel.tablegen.entity.ReturnMsg;
import com.garvarel.tablegen.entity.TableGen;

/**
 * 
 *表结构生成、修改入口类 
 * 
 */
public class TableGenUtil {
	
	/**
	 * 创建、修改表结构
	 * @param dbConfig 数据库连接信息
	 * @param tableGen 新的表结构信息
	 * @return 执行结果
	 */
    public static ReturnMsg editTable(DBConfig dbConfig,TableGen tableGen){
		
		TableGenService tableGenService = new TableGenService();
		ReturnMsg returnMsg = tableGenService.editTable(dbConfig,tableGen);
		return returnMsg;
	}



}
