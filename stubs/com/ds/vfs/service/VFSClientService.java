// Plain stand-in for the framework's VFS client service (com.ds.vfs.service), which can't be had:
// the module only gets it from the service bus and calls none of its members.
package com.ds.vfs.service;

import com.ds.esb.config.EsbBeanAnnotation;

@EsbBeanAnnotation(id = "VFSClientService", expressionArr = "VFSClientService()")
public class VFSClientService {
}
