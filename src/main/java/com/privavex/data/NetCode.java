package com.privavex.data;

/**
 * 封装网络返回的异常结果码
 * 
 * 
 */
public class NetCode {

	/** 操作成功 */
	public static final int FINE_CODE = 200;

	/** 无效请求 */
	public static final int INVALID_REQUEST_CODE = 430;
	
	/**数据库异常**/
	public static final int DB_ERROR_CODE = 1045;
	
	/**数据重复**/
	public static final int REPEATE_DATA_CODE = 425;
	
	/**缺少数据**/
	public static final int MISSING_CODE = 415;
	
	/**数据集为空**/
	public static final int EMPTY_DATASET_CODE = 203;
	
	/**未知错误**/
	public static final int UNKNOW_ERROR_CODE = 420;
}
