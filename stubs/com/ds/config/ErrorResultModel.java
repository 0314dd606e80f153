// Stand-in for the framework's ErrorResultModel (com.ds.config), which can't be had: the error
// side of every ResultModel, so that a ResultModel can be cast to it to report an error.
package com.ds.config;

public interface ErrorResultModel {

	void setErrdes(String errdes);

}
