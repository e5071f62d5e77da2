/*
 * Parses signed decimal or 0x-prefixed hex text into int and long values without the range checks
 * of the standard parsers, and adds small string, byte and file helpers. parseInt and parseLong
 * strip one sign character, choose hex or decimal from the prefix, and hand off to the matching
 * digit loop. The array parsers split and trim the input first, then run each piece through
 * parseInt or parseLong. A 64-bit id is written as braced hex halves by formatLongToHex and read
 * back by parseHexToLong or parseAppId, which differ in how they treat dashes and bad input.
 */
package com.sf.flat.support.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.Locale;

public class StringHelper {
	
	/**
	 * Shared by the UTF-8 helpers below, so the charset is looked up once rather than by name on
	 * each call.
	 */
	public static Charset charsetUTF8 = Charset.forName("UTF-8");
	
    /**
     * Reads hex digits from startindex to the end, shifting the total left four bits per digit;
     * for "1aF" from index 0 this gives 1, then 26, then 431. No prefix or sign is accepted here.
     * Past eight digits the earliest digits shift out, so only the low 32 bits survive.
     */
    public static int parseHexInt(String hexinput, int startindex) throws NumberFormatException {
        int length = hexinput.length();
        // A startindex equal to the length means there are no digits, as with a bare "0x" passed
        // on by parseInt.
        if(length == startindex)
        	throw new NumberFormatException("empty hex body");
        int rv = 0;
        for(int i=startindex;i<length;i++) {
        	char c = hexinput.charAt(i);
        	rv <<= 4;
        	if(c>='0' && c<='9') {
        		rv |= c - '0';
        	}
        	else if(c>='a' && c<='f') {
        		rv |= 0x0a + (c-'a');
        	}
        	else if(c>='A' && c<='F') {
        		rv |= 0x0a + (c-'A');
        	}
        	else
        		throw new NumberFormatException("bad hex number '"+c+"'");
        }
        return rv;
    }
    
    /**
     * Builds the total by multiplying by ten and adding each digit. Totals past the int range wrap
     * silently instead of throwing, and any non-digit, including a sign or a space, throws.
     */
    public static int parseDecInt(String text, int startindex) throws NumberFormatException {
    	int length = text.length();
    	if(length == startindex)
    		throw new NumberFormatException("empty dec body");
    	int rvint = 0;
    	for(int i=startindex;i<length;i++) {
    		char c = text.charAt(i);
    		rvint *= 10;
    		if(c>='0' && c<='9')
    			rvint += c - '0';
    		else
    			throw new NumberFormatException("bad hex number '"+c+"'");
    	}
    	return rvint;
    }
    
    /**
     * Accepts one optional leading sign, then either a 0x/0X hex body or a decimal body. "-0x1F"
     * gives 31 negated to -31, while "+" alone reaches parseDecInt with no digits and throws.
     */
    public static int parseInt(String str) throws NumberFormatException {
    	if(str == null)
    		throw new NumberFormatException("null");
    	if(str.length() == 0)
    		throw new NumberFormatException("empty");
    	char c = str.charAt(0);
    	int startindex = 0;
    	int sign = 1;
    	if(c == '-') {
    		sign = -1;
    		startindex = 1;
    	}
    	else if(c == '+') {
    		sign = 1;
    		startindex = 1;
    	}
    	int rv = 0;
    	// The prefix is tested after the sign, so "0x" must follow it directly; "x1F" or "0 x1F"
    	// falls to the decimal path and throws.
    	if(str.startsWith("0x", startindex) || str.startsWith("0X", startindex)) {
    		rv = parseHexInt(str, startindex+2);
    	}
    	else {
    		rv = parseDecInt(str, startindex);
    	}
    	return rv * sign;
    }
    
    /**
     * Same digit loop as parseHexInt but on a long, so up to sixteen hex digits are kept before
     * earlier ones shift out.
     */
    public static long parseHexLong(String hexinput, int startindex) throws NumberFormatException {
        int length = hexinput.length();
        if(length == startindex)
        	throw new NumberFormatException("empty hex body");
        long rv = 0;
        for(int i=startindex;i<length;i++) {
        	char c = hexinput.charAt(i);
        	rv <<= 4;
        	if(c>='0' && c<='9') {
        		rv |= c - '0';
        	}
        	else if(c>='a' && c<='f') {
        		rv |= 0x0a + (c-'a');
        	}
        	else if(c>='A' && c<='F') {
        		rv |= 0x0a + (c-'A');
        	}
        	else
        		throw new NumberFormatException("bad hex number '"+c+"'");
        }
        return rv;
    }
    
    /**
     * Long counterpart of parseDecInt; overflow wraps in the same silent way.
     */
    public static long parseDecLong(String text, int startindex) throws NumberFormatException {
    	int length = text.length();
    	if(length == startindex)
    		throw new NumberFormatException("empty dec body");
    	long rvlong = 0;
    	for(int i=startindex;i<length;i++) {
    		char c = text.charAt(i);
    		rvlong *= 10;
    		if(c>='0' && c<='9')
    			rvlong += c - '0';
    		else
    			throw new NumberFormatException("bad hex number '"+c+"'");
    	}
    	return rvlong;
    }
    
    /**
     * Mirrors parseInt for long values, with the same sign and prefix handling and the same
     * failures on null, empty or digit-less input.
     */
    public static long parseLong(String str) throws NumberFormatException {
    	if(str == null)
    		throw new NumberFormatException("null");
    	if(str.length() == 0)
    		throw new NumberFormatException("empty");
    	char c = str.charAt(0);
    	int startindex = 0;
    	long sign = 1;
    	if(c == '-') {
    		sign = -1;
    		startindex = 1;
    	}
    	else if(c == '+') {
    		sign = 1;
    		startindex = 1;
    	}
    	long rv = 0;
    	if(str.startsWith("0x", startindex) || str.startsWith("0X", startindex)) {
    		rv = parseHexLong(str, startindex+2);
    	}
    	else {
    		rv = parseDecLong(str, startindex);
    	}
    	return rv * sign;
    }
    

    /**
     * Decodes the whole file with the named encoding, one char at a time, into a buffer. Any
     * failure, including an unknown encoding name or a missing file, yields null instead of an
     * exception.
     */
    public static String readFileAsString(File textfile, String encoding, int bufferlen) {
		InputStream is = null;
		Reader reader = null;
		try
		{
			is = new BufferedInputStream(new FileInputStream(textfile), (int)Math.max(1, Math.min(textfile.length(), bufferlen)));
			reader = new InputStreamReader(is, encoding);
			StringBuffer sb = new StringBuffer();
			int c=-1;
	
			while((c = reader.read()) != -1)
			{
				sb.append((char)c);
			}
			return sb.toString();
		}
		catch(Exception ex)
		{
			return null;
		}
		finally
		{
			// Reader and stream are closed in separate try blocks, so a failure closing one does
			// not skip the other.
			try {
				if(reader != null) reader.close();
			} catch (Exception e) {}
			try {
				if(is != null) is.close();
			} catch (Exception e) {}
		}
		
    }
    
	/**
	 * The reference check lets a null str match a null element, which equals alone cannot do. A
	 * null array is treated as containing nothing.
	 */
	public static boolean contains(String[] array, String str) {
		if(array == null)
			return false;
		for(String s : array) {
			if(s == str || (s!=null && s.equals(str)))
				return true;
		}
		return false;
	}
	
	/**
	 * Same null handling as contains, but the comparison ignores case.
	 */
	public static boolean containsIgnoreCase(String[] array, String str) {
		if(array == null)
			return false;
		for(String s : array) {
			if(s == str || (s!=null && s.equalsIgnoreCase(str)))
				return true;
		}
		return false;
	}
	
	/**
	 * regular is a regular expression, so characters such as "." or "|" need escaping.
	 * String.split also drops trailing empty pieces, so "1,2,," yields two entries, not four.
	 */
	public static String[] splitAndTrim(String str, String regular) {
		if(str == null)
			return null;
		String[] result = str.split(regular);
		for(int i=0;i<result.length;i++) {
			if(result[i]==null)
				continue;
			result[i] = result[i].trim();
		}
		return result;
	}
	
	/**
	 * Splitting "1, 0x10, -3" on "," gives [1, 16, -3]. An unparsable piece throws when useDefault
	 * is false and becomes default_int when it is true. An empty str yields one empty piece, which
	 * parseInt rejects, so the result is either a one-element array of default_int or an
	 * exception.
	 */
	public static int[] parseStringAsIntArray(String str, String regular, boolean useDefault, int default_int) {
		String[] strs = splitAndTrim(str, regular);
		if(strs == null)
			return null;
		int[] result = new int[strs.length];
		for(int i=0;i<strs.length;i++) {
			try {
				result[i] = parseInt(strs[i]);
			} catch (RuntimeException e) {
				if(!useDefault)
				    throw e;
				result[i] = default_int;
			}
		}
		return result;
	}
	
	/**
	 * Strict form: any bad piece throws.
	 */
	public static int[] parseStringAsIntArray(String str, String regular) {
		return parseStringAsIntArray(str, regular, false, 0);
	}
	
	/**
	 * Same as the int[] version, but each value is boxed into an Integer.
	 */
	public static Integer[] parseStringAsIntObjectArray(String str, String regular, boolean useDefault, int default_int) {
		String[] strs = splitAndTrim(str, regular);
		if(strs == null)
			return null;
		Integer[] rvs = new Integer[strs.length];
		for(int i=0;i<strs.length;i++) {
			try {
				rvs[i] = parseInt(strs[i]);
			} catch (RuntimeException e) {
				if(!useDefault)
				    throw e;
				rvs[i] = default_int;
			}
		}
		return rvs;
	}
	
	public static Integer[] parseStringAsIntObjectArray(String str, String regular) {
		return parseStringAsIntObjectArray(str, regular, false, 0);
	}
	
	/**
	 * Long version of parseStringAsIntArray, using parseLong on each trimmed piece.
	 */
	public static long[] parseStringAsLongArray(String str, String regular, boolean useDefault, long default_long) {
		String[] strs = splitAndTrim(str, regular);
		if(strs == null)
			return null;
		long[] result = new long[strs.length];
		for(int i=0;i<strs.length;i++) {
			try {
				result[i] = parseLong(strs[i]);
			} catch (RuntimeException e) {
				if(!useDefault)
				    throw e;
				result[i] = default_long;
			}
		}
		return result;
	}
	
	public static long[] parseStringAsLongArray(String str, String regular) {
		return parseStringAsLongArray(str, regular, false, 0L);
	}
	
	/**
	 * Boxed counterpart of parseStringAsLongArray.
	 */
	public static Long[] parseStringAsLongObjectArray(String str, String regular, boolean useDefault, long default_long) {
		String[] strs = splitAndTrim(str, regular);
		if(strs == null)
			return null;
		Long[] rvs = new Long[strs.length];
		for(int i=0;i<strs.length;i++) {
			try {
				rvs[i] = parseLong(strs[i]);
			} catch (RuntimeException e) {
				if(!useDefault)
				    throw e;
				rvs[i] = default_long;
			}
		}
		return rvs;
	}
	
	public static Long[] parseStringAsLongObjectArray(String str, String regular) {
		return parseStringAsLongObjectArray(str, regular, false, 0L);
	}
	
	public static String newStringUTF8(byte[] content) {
		if(content == null)
			return null;
		return new String(content, 0, content.length, charsetUTF8);
	}
	
	/**
	 * offset and len are byte positions; the String constructor throws if they fall outside
	 * content.
	 */
	public static String newStringUTF8(byte[] content, int offset, int len) {
		if(content == null)
			return null;
		return new String(content, offset, len, charsetUTF8);
	}
	
	/**
	 * offset and len count chars, not bytes, so the array can be longer than len once non-ASCII
	 * text is encoded; a slice of two CJK characters gives six bytes.
	 */
	public static byte[] getBytesUTF8(String str, int offset, int len) {
		if(str == null)
			return null;
		return str.substring(offset, len+offset).getBytes(charsetUTF8);
	}
	
	public static byte[] getBytesUTF8(String str) {
		if(str == null)
			return null;
		return str.getBytes(charsetUTF8);
	}
	
	/**
	 * True for null, for empty text, or for text made only of characters up to space, which trim
	 * removes.
	 */
	public static boolean isEmptyContent(String str) {
		if(str==null || str.isEmpty())
			return true;
		if(str.trim().isEmpty())
			return true;
		return false;
	}

	/**
	 * 转换成InetSocketAddress
	 * @param structure  字符串 格式 192.168.1.149:1693
	 * @return  
	 */
	public static InetSocketAddress parseSocketAddress(String structure) {
		if(structure == null)
			return null;
		String[] strarray = structure.split(":");
		if(strarray == null)
			return null;
		if(strarray.length!=2)
			return null;
		if(strarray[0] == null || strarray[1] == null)
			return null;
		try {
			if(strarray[0] == null || strarray[0].length()==0)
				return new InetSocketAddress(Integer.parseInt(strarray[1].trim()));
			else
				return new InetSocketAddress(strarray[0].trim(), Integer.parseInt(strarray[1].trim()));
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Removes braces and dashes, then reads the rest as hex. Under 16 chars it is one number, so
	 * "{1A-2B}" becomes 0x1A2B = 6699. Otherwise the first 8 chars become the high 32 bits and the
	 * next 8 the low, and anything after the sixteenth is ignored. Null gives 0, while bad hex, or
	 * text that is empty after stripping, throws NumberFormatException.
	 */
	public static long parseHexToLong(String appId) {
	    if (appId == null) {
	        return 0;
	    }
	    appId = appId.replace("{","");
	    appId = appId.replace("}","");
	    appId = appId.replace("-","");


	    if(appId.length() < 16) {
	        return (Long.parseLong(appId,16));
	    } else {
	        String str1=appId.substring(0,8);
	        String str2=appId.substring(8,16);
	        // str1 二进制首位数字
	        long l1 = Long.parseLong(str1, 16);
	        long l2 = Long.parseLong(str2, 16);
	        // Eight hex digits fit in 32 bits, so the low half cannot spill into the high half
	        // here.
	        return (l1 << 32) | l2;
	    }
	}

	/**
	 * Splits the value into high and low 32-bit halves, zero-pads each hex form to eight digits
	 * and wraps them as "{HIGH-LOW}" in upper case. 6699 gives "{00000000-00001A2B}", which
	 * parseHexToLong and parseAppId both read back as 6699.
	 */
	public static String formatLongToHex(long appId) {
	    // The unsigned shift keeps sign bits out of the high half, and Integer.toHexString treats
	    // each half as unsigned, so -1 becomes "{FFFFFFFF-FFFFFFFF}".
	    int l1=(int)(appId >>> 32);
	    int l2=(int)appId;
	    String str1=Integer.toHexString(l1);
	    String str2=Integer.toHexString(l2);
	    int len1=8-str1.length();
	    int len2=8-str2.length();
	    StringBuffer sb1 = new StringBuffer();
	    StringBuffer sb2 = new StringBuffer();
	    for(int i=1;i<=len1;i++){
	        sb1.append("0");
	    }
	    for(int i=1;i<=len2;i++){
	        sb2.append("0");
	    }

	    sb1.append(str1);
	    sb2.append(str2);


		return ("{" + sb1 + "-" + sb2 + "}").toUpperCase(Locale.ENGLISH);
	}

	/**
	 * A fixed locale keeps results independent of the device language; a Turkish locale, for
	 * example, maps "I" to a dotless i. A null str throws NullPointerException.
	 */
	public static String toLowerCase(String str){
	    return str.toLowerCase(Locale.ENGLISH);
    }

    /**
     * Decodes with the platform default charset rather than a given one, and turns an IOException
     * into null.
     */
    public static String loadFileAsString(File file){
	    try {
			return new String(ByteArrayHelper.loadFileAsByteArray(file));
		} catch (IOException e) {
   	    }
   	    return null;
    }

    /**
     * With isCreateFile, parent directories are made and any existing file is replaced by an empty
     * one, so the appending writer leaves exactly content. Without it, content is appended to
     * whatever is already there. Any exception gives false.
     */
    public static boolean writeFileAsString(String file, String content, boolean isCreateFile) {
        try {
			if(isCreateFile) {
				File fitem = new File(file);
				fitem.getAbsoluteFile().getParentFile().mkdirs();
				if(fitem.exists()) fitem.delete();
				fitem.createNewFile();
			}
			// The second argument opens the file in append mode; FileWriter uses the platform
			// default charset.
			FileWriter fw = new FileWriter(file, true);
			try {
				fw.write(content);
			} finally {
				fw.close();
			}
			return true;
		}
		catch (Exception e){}
		return false;
    }

    // appid转换成long
	public static Long parseAppId(String appId){
	    if(appId==null){
	        return null;
        }

        appId=appId.trim();
        if(appId.startsWith("{")){
            appId=appId.substring(1);
        }
        if(appId.endsWith("}")){
            appId=appId.substring(0,appId.length()-1);
        }

        if(appId.contains("-")){
            // The dash is escaped for the regex. "a-b-c" gives three parts and null, and "-5"
            // gives an empty first part that parseHexLong rejects.
            String[] chars=appId.split("\\-");
            if(chars.length!=2){
                return null;
            }
            try {
				// str1 二进制首位数字
				long l1 = parseHexLong(chars[0],0);
				long l2 = parseHexLong(chars[1],0);
				return (l1 << 32) | l2;
			} catch (Exception e){
				return null;
			}
		}else {
        	try {
        		return parseHexLong(appId, 0);
			} catch (Exception e){
				return null;
			}
		}
    }
}
