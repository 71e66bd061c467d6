/*
 * Builds an empty fastjson array and object in main, then does nothing further.
 */
package aldevan.xyz;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class App 
{
    public static void main( String[] args )
    {
        JSONArray array = new JSONArray();
        JSONObject object = new JSONObject();
    }
}
