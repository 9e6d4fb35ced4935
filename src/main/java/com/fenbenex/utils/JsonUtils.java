/*
 * Serializes an object to JSON text with Jackson, writing through a generator into a StringWriter;
 * an IOException while writing yields an empty string.
 */
package com.fenbenex.utils;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.StringWriter;

public class JsonUtils
{

	/**
	 * 生成 json
	 */
	public static String genJson(Object object)
	{
		ObjectMapper mapper = new ObjectMapper(); // can reuse, share globally
		StringWriter sw = new StringWriter();
		JsonGenerator gen = null;
		try
		{
			gen = new JsonFactory().createGenerator(sw);
			mapper.writeValue(gen, object);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return "";
		}
		finally
		{
			try
			{
				// Closing the generator flushes its buffered output into sw before toString reads
				// it.
				gen.close();
				sw.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		return sw.toString();
	}

}
