// Stand-in for the framework's MD5InputStream (com.ds.common.md5), which can't be had: a stream
// that computes the MD5 of what is read through it, over java.security.
package com.ds.common.md5;

import java.io.InputStream;
import java.security.DigestInputStream;

public class MD5InputStream extends DigestInputStream {

	public MD5InputStream(InputStream in) {
		super(in, MD5.newDigest());
	}

}
