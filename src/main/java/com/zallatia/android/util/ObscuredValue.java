/*
 * Turns a string into Base64 text with password-based PBEWithMD5AndDES encryption, using a fixed
 * password, an 8-byte salt and 20 iterations, and reverses it. The two methods must keep the same
 * key, salt and iteration count, or their outputs won't match. Any failure in either direction
 * returns "0".
 */
package com.zallatia.android.util;

import android.annotation.SuppressLint;
import android.os.Build;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class ObscuredValue {
 
  private static final String          UTF8  = "utf-8";
  private static final char[] SEKRIT  = "secret".toCharArray();  
  private static final byte[] SALT    = "saltsalt".getBytes();  
  
  @SuppressLint({ "InlinedApi", "NewApi" })
  public static String encrypt(String property) { 
	  int sdkVersion;
	  sdkVersion = Build.VERSION.SDK_INT;
	  	try {
	  		// Below API level 8 the input comes back unchanged, since android.util.Base64 arrives
	  		// in that level.
	  		if (sdkVersion >= Build.VERSION_CODES.FROYO) {
	  	    byte[] bytes = new byte[0];
	  	    // Null input encrypts zero bytes, so the result is a non-empty padded ciphertext
	  	    // rather than null.
	  	    if(property != null)bytes = property.getBytes(UTF8);
	  	    SecretKeyFactory factory = javax.crypto.SecretKeyFactory
	  	        .getInstance("PBEWithMD5AndDES");
	  	    SecretKey key = factory.generateSecret(new PBEKeySpec(SEKRIT));
	  	    Cipher pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");
	  	    // decrypt must use this exact salt and iteration count to recover the text.
	  	    pbeCipher.init(Cipher.ENCRYPT_MODE, key, new PBEParameterSpec(SALT, 20));
	  	    // NO_WRAP keeps the output on one line; decrypt's DEFAULT decoding accepts it.
	  	    property = new String(Base64.encode(pbeCipher.doFinal(bytes), Base64.NO_WRAP),UTF8); 
	  	    }
	  	} catch (Exception e) {
	  		e.printStackTrace();
	  		try {
	  			// Callers can't tell a failure from a real value of "0".
	  			property="0";
	  		} catch (Exception e1) {
	  			e1.printStackTrace();
	  		}
	  	}
	  	return property;
  }
  
  @SuppressLint({ "InlinedApi", "NewApi" })
  public static String decrypt(String property) { 
	  	int sdkVersion;
	  	sdkVersion = Build.VERSION.SDK_INT;
	  	try {
	  		if (sdkVersion >= Build.VERSION_CODES.FROYO) {
	  		    byte[] bytes = new byte[0];
	  		    // Null input decodes to zero bytes instead of failing at the Base64 step.
	  		    if(property != null)bytes = Base64.decode(property, Base64.DEFAULT);
	  		    SecretKeyFactory factory = javax.crypto.SecretKeyFactory.getInstance("PBEWithMD5AndDES");  
	  		    // Key generation for enc and desc  
	  		    SecretKey key = factory.generateSecret(new PBEKeySpec(SEKRIT));  
	  		    // Decryptor  
	  		    Cipher dcipher = Cipher.getInstance("PBEWithMD5AndDES");  
	  		    // Decryption process; same key will be used for decr  
	  		    dcipher.init(Cipher.DECRYPT_MODE, key, new PBEParameterSpec(SALT, 20)); 
	  		   	// The bytes are read as UTF-8, mirroring the encoding that encrypt uses.
	  		   	property = new String(dcipher.doFinal(bytes),UTF8);  
	  		}
	  	} catch (Exception e) {
	  		e.printStackTrace();
	  		try {
	  			property="0";
	  		} catch (Exception e1) {
	  			e1.printStackTrace();
	  		}
	  	}
	  return property;
  }
}
