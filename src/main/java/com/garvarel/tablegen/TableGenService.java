/*
 * Creates or alters one table from a TableGen description. editTable stores the connection config
 * in DBUtil, infers the database kind from the driver class name and picks the matching DAO. It
 * then normalizes each column's type, nullable and primary-key values and asks the DAO whether the
 * table exists. A missing table is created; an existing one gets its comment and columns updated.
 * The DAO is kept in a field because column normalization calls back into it for the dialect's
 * type string.
 */
package com.garvarel.tablegen;

import com.garvarel.tablegen.dao.DMTableGenDaoImpl;
import com.garvarel.tablegen.dao.MySqlTableGenDaoImpl;
import com.garvarel.tablegen.dao.OracleTableGenDaoImpl;
import com.garvarel.tablegen.dao.SqlServerTableGenDaoImpl;
import com.garvarel.tablegen.dao.TableGenDao;
import com.garvarel.tablegen.entity.ColumnInfo;
import com.garvarel.tablegen.entity.DBConfig;
import com.garvarel.tablegen.entity.ReturnMsg;
import com.garvarel.tablegen.entity.TableGen;
import com.garvarel.tablegen.entity.TableInfo;
import com.garvarel.tablegen.util.DBUtil;
import com.garvarel.tablegen.util.StringUtil;

import java.util.List;

/**
 * 
 *表结构编辑
 * 
 */
public class TableGenService {
	
	private TableGenDao tableGenDao;

	public ReturnMsg editTable(DBConfig dbConfig,TableGen tableGen) {
		
		// DAO queries call DBUtil without a config argument, so the config has to be stored here
		// before any DAO call.
		DBUtil.dbConfig.set(dbConfig);
		
		TableInfo tableInfo = tableGen.getTableInfo();
		List<ColumnInfo> colList = tableGen.getColList();

		setDBType(dbConfig);

		tableGenDao = getDao(dbConfig.getDbType());
		List<ColumnInfo> newColList = setColumnInfoList(colList);

		tableGen.setColList(newColList);

		boolean isExist = tableGenDao.checkTableExists(tableInfo.getTableName());
		ReturnMsg returnMsg = new ReturnMsg();
		if (!isExist) {// 判断表是否存在
			returnMsg = tableGenDao.createTable(tableGen);
		} else {
			tableGenDao.updateTableComment(tableGen.getTableInfo());
			returnMsg = tableGenDao.updateColList(tableGen);
		}
		return returnMsg;
	}
	
	//设置数据库类型
	private void setDBType(DBConfig dbConfig){
		String driver = dbConfig.getDriver();
		String dbType = "";
		// The first match wins and the match is case-sensitive. A driver naming none of the kinds
		// leaves dbType empty, and getDao then returns null.
		if (driver.contains(SystemConstants.ORACLE)) {
			dbType = SystemConstants.ORACLE;
		} else if (driver.contains(SystemConstants.SQLSERVER)) {
			dbType = SystemConstants.SQLSERVER;
		} else if (driver.contains(SystemConstants.MYSQL)) {
			dbType = SystemConstants.MYSQL;
		} else if (driver.startsWith(SystemConstants.DM)) {
			dbType = SystemConstants.DM;
		}
		dbConfig.setDbType(dbType);
	}
	
	//获取Dao
	private TableGenDao getDao(String dbType){
		TableGenDao tableGenDao = null;
		if (dbType.equals(SystemConstants.ORACLE)) {
			tableGenDao = new OracleTableGenDaoImpl();
		} else if (dbType.equals(SystemConstants.SQLSERVER)) {
			tableGenDao = new SqlServerTableGenDaoImpl();
		} else if (dbType.equals(SystemConstants.MYSQL)) {
			tableGenDao = new MySqlTableGenDaoImpl();
		} else if (dbType.equals(SystemConstants.DM)) {
			tableGenDao = new DMTableGenDaoImpl();
		}
		return tableGenDao;
	}
	
	// 设置字段的类型
	private List<ColumnInfo> setColumnInfoList(List<ColumnInfo> colList) {
		for (ColumnInfo entity : colList) {
			// Numbers take their precision from their length, which defaults to 10. For example,
			// length 20 gives precision 20 and, with scale 0, the DM type number(20).
			if (entity.getFieldType().equals(SystemConstants.NUMBER)) {
				if (entity.getDataLength() == null) {
					entity.setDataLength(10L);
				}
				entity.setDataPrecision(entity.getDataLength().intValue());
			}
			entity.setColumnType(tableGenDao.getColType(entity));
			// Anything but "N" becomes "Y", and anything but "Y" for the key becomes "N". So blank
			// flags mean nullable and not a key.
			if (!StringUtil.null2String(entity.getNullable()).equals(SystemConstants.FALSE)) {
				entity.setNullable(SystemConstants.TRUE);
			}
			if (!StringUtil.null2String(entity.getIsPk()).equals(SystemConstants.TRUE)) {
				entity.setIsPk(SystemConstants.FALSE);
			}
		}
		return colList;
	}

}
