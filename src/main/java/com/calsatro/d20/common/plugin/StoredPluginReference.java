/*
 * A stored byte[] reference to plugin jar data, optionally encrypted; peekRawBytes decrypts with
 * the user content key only when the reference is flagged encrypted, and peekByteKey gives the
 * short ID as the byte key string that PluginLifecycle.remove parses back.
 */
package com.calsatro.d20.common.plugin;

import com.calsatro.storedobject.StoredObjectRef;
import com.calsatro.util.CryptUtil;
import com.sengent.common.exception.XMLException;

import java.io.IOException;

public final class StoredPluginReference extends StoredObjectRef<byte[]> {
	public StoredPluginReference() {
		
	}
	
	public StoredPluginReference(byte[] bytes, boolean encrypted) {
		setEncrypted(encrypted);
		assignObject(bytes);
	}
	
	public byte[] peekRawBytes(String userContentKey) throws IOException, XMLException {
		byte[] bytes = accessObject(true);
		
		if(isEncrypted())
			return CryptUtil.decrypt(bytes, userContentKey);
		return bytes;
	}

	public String peekByteKey() {
		return accessIDAsShort().toString();
	}
}
