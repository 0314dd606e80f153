// Stand-in for the framework's DateUtility (com.ds.common.util), which can't be had: it hands on
// to fastjson's date parsing (milliseconds or a date text).
package com.ds.common.util;

import com.alibaba.fastjson.util.TypeUtils;

import java.util.Date;

public class DateUtility {

	public static Date getDate(String value) {
		return TypeUtils.castToDate(value);
	}

}
