/*
 * Holds one column, either as requested or as read back from a database catalog. columnType
 * carries the database-specific full type string that the generators compare.
 */
package com.garvarel.tablegen.entity;

/**
 * 字段信息
 *
 */
public class ColumnInfo {

	private String fieldName;// 字段名

	private String fieldComment;// 字段注释

	private String fieldType;// 字段类型:string/number/blob/clob

	/**
	 * The SQL Server reader stores max_length here, where -1 stands for the (max) types.
	 */
	private Long dataLength;// 长度

	/**
	 * Used with dataScale to build numeric types.
	 */
	private Integer dataPrecision;// 精度

	private Integer dataScale;// 小数位数

	/**
	 * The SQL Server reader fills Y or N; getNullStr treats only SystemConstants.FALSE as not
	 * null.
	 */
	private String nullable;// 是否可空:Y/N

	/**
	 * getAddPkSql puts the column in the key only when this equals SystemConstants.TRUE.
	 */
	private String isPk;// 是否主键:Y/N

	/**
	 * Neither constructor sets this; the SQL Server reader fills it through getColType2.
	 */
	private String columnType;// 数据库字段类型,如varchar2(20)

	public ColumnInfo() {
	}

	/**
	 * dataPrecision and columnType are not parameters and stay null here.
	 */
	public ColumnInfo(String fieldName, String fieldComment, String fieldType, Long dataLength, Integer dataScale,
			String nullable, String isPk) {
		this.fieldName = fieldName;
		this.fieldComment = fieldComment;
		this.fieldType = fieldType;
		this.dataLength = dataLength;
		this.dataScale = dataScale;
		this.nullable = nullable;
		this.isPk = isPk;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFieldComment() {
		return fieldComment;
	}

	public void setFieldComment(String fieldComment) {
		this.fieldComment = fieldComment;
	}

	public String getFieldType() {
		return fieldType;
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

	public Long getDataLength() {
		return dataLength;
	}

	public void setDataLength(Long dataLength) {
		this.dataLength = dataLength;
	}

	public Integer getDataPrecision() {
		return dataPrecision;
	}

	public void setDataPrecision(Integer dataPrecision) {
		this.dataPrecision = dataPrecision;
	}

	public Integer getDataScale() {
		return dataScale;
	}

	public void setDataScale(Integer dataScale) {
		this.dataScale = dataScale;
	}

	public String getNullable() {
		return nullable;
	}

	public void setNullable(String nullable) {
		this.nullable = nullable;
	}

	public String getIsPk() {
		return isPk;
	}

	public void setIsPk(String isPk) {
		this.isPk = isPk;
	}

	public String getColumnType() {
		return columnType;
	}

	public void setColumnType(String columnType) {
		this.columnType = columnType;
	}

}
