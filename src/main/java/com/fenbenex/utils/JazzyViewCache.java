/*
 * Keeps up to 25 views by list position in insertion order and evicts the oldest-inserted entries
 * once that limit is passed; onDestroy clears and drops the map, so no call may follow it.
 */
package com.fenbenex.utils;

import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class JazzyViewCache 
{
	private static int MAX_CACHE_SIZE = 25;
	private LinkedHashMap<Integer, View> viewCache = new LinkedHashMap<Integer, View>();
	
    public View getCacheView(int position)
    {
    	View view = null;
    	if(viewCache.get(position)!=null)
    	{
    		view = viewCache.get(position);
    	}
    	return view;
    }
    
    public void putCacheView(int position , View view)
    {
    	
    	if (view != null)
    	{
			viewCache.put(position, view);
		}
    	if(viewCache.size() > MAX_CACHE_SIZE)
    	{
    		ArrayList<Integer> delKeys = new ArrayList<Integer>();
    		Iterator<Integer> iterator = viewCache.keySet().iterator();
    		while(iterator.hasNext())
    		{
    			int key = iterator.next();
    			delKeys.add(key);
    			// Collects the oldest keys until removing them leaves 25: with 27 entries, two
    			// keys are taken; re-putting a position keeps its original insertion place.
    			if(viewCache.size() - delKeys.size() <= MAX_CACHE_SIZE)
    			{
    				break;
    			}			
    		}
    		for(int key:delKeys)
    		{
    			viewCache.remove(key);
    		}
			
		}
    }
    
    public void onDestroy()
    {
		if (viewCache!=null)
		{					
	 			viewCache.clear();
	 				viewCache = null;

		}
    }

}
