/*
 * Maps a code to a ResourceInfo; registering a code again replaces its entry, and unknown codes
 * give null.
 */
package org.solvonex.recognizer;

import java.util.HashMap;
import java.util.Map;

public class ResourceRegistry
{
    private Map<String, ResourceInfo> resources = new HashMap<String, ResourceInfo>();
    
    public void register(String code, ResourceInfo ri)
    {
        resources.put(code, ri);
    }
    
    public ResourceInfo find(String code)
    {
        return resources.get(code);
    }
}
