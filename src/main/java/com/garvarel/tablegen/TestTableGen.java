/*
 * Manual run that reads connection settings from the classpath file /jdbc.properties. It builds a
 * seven-column definition for table GC_T0001, passes it to TableGenUtil.editTable and prints the
 * returned message. Only the oracle.* keys are read, so the driver configured under them decides
 * which DAO runs.
 */
package com.garvarel.tablegen;

import com.garvarel.tablegen.entity.ColumnInfo;
import com.garvarel.tablegen.entity.DBConfig;
import com.garvarel.tablegen.entity.ReturnMsg;
import com.garvarel.tablegen.entity.TableGen;
import com.garvarel.tablegen.entity.TableInfo;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

/**
 * 表结构创建、修改测试
 *
 */
public class TestTableGen {
	
	private static Properties prop = null;// 加载jdbc.properties配置文件
	
	private static HashMap<String,String> map = new HashMap<String,String>();
	
	static {
		prop = new Properties();
		// The file is loaded from the classpath root and every property is copied into map. An
		// IOException aborts class initialization with ExceptionInInitializerError.
		try (InputStream in = SystemConstants.class.getResourceAsStream("/jdbc.properties")) {
			prop.load(in);
			Enumeration<Object> keys = prop.keys();
			String key="";
			while(keys.hasMoreElements()){
				key = keys.nextElement().toString();
				map.put(key, prop.getProperty(key));
			}
		} catch (FileNotFoundException e) {
			throw new ExceptionInInitializerError(e);
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	
	public static void main(String[] args) {
		
		// A key missing from the file yields null here, because map.get returns null for absent
		// entries.
		DBConfig dbConfig = new DBConfig(map.get("oracle.driver"),map.get("oracle.url"),map.get("oracle.username"),map.get("oracle.password"));
		
		TableGen tableGen = new TableGen();
		TableInfo tableInfo = new TableInfo();
		List<ColumnInfo> colList = new ArrayList<ColumnInfo>();
		
		tableInfo.setTableName("GC_T0001");
		tableInfo.setTableComment("测试");
		
		// Mixes number, string and clob columns. A first run takes the create path, and a rerun
		// against the now existing table takes the alter path.
		ColumnInfo columnInfoId = new ColumnInfo("ID","主键","number",20L,0,"N","Y");
		ColumnInfo columnInfo = new ColumnInfo("C0010001","测试1","number",20L,0,"","");
		ColumnInfo columnInfo2 = new ColumnInfo("C0020001","dddd","string",11L,null,"","");
		ColumnInfo columnInfo3 = new ColumnInfo("C0030001","测试3","number",5L,null,"","");
		ColumnInfo columnInfo4 = new ColumnInfo("C0040001","测试4","clob",null,null,"","");
		ColumnInfo columnInfo5 = new ColumnInfo("C0050001","测试5","clob",null,null,"","");
		ColumnInfo columnInfo6 = new ColumnInfo("C0060001","测试6","string",10L,null,"","");
		
		colList.add(columnInfoId);
		colList.add(columnInfo);
		colList.add(columnInfo2);
		colList.add(columnInfo3);
		colList.add(columnInfo4);
		colList.add(columnInfo5);
		colList.add(columnInfo6);
		
		tableGen.setTableInfo(tableInfo);
		tableGen.setColList(colList);
		
		ReturnMsg returnMsg = TableGenUtil.editTable(dbConfig,tableGen);
		System.out.println(returnMsg.toString());
	}

}
