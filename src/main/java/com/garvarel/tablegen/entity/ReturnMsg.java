/*
 * Outcome of a batch of statements: success starts true, and DBUtil clears it on the first SQL
 * error, fills msg with the driver's message and fills colName with the entry paired with the
 * failing statement.
 */
package com.garvarel.tablegen.entity;

/**
 * 执行结果
 *
 */
public class ReturnMsg {

	private boolean success = true;// 是否成功,默认成功

	private String msg;// 提示信息

	private String colName;// 出错的字段

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getColName() {
		return colName;
	}

	public void setColName(String colName) {
		this.colName = colName;
	}

	@Override
	public String toString() {
		// Tests compare this exact text, e.g. "ReturnMsg [success=true, msg=null, colName=null]".
		return "ReturnMsg [success=" + success + ", msg=" + msg + ", colName=" + colName + "]";
	}

}
