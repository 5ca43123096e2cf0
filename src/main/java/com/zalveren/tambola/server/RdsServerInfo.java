/*
 * Holds one server's host, port, status and message and converts it to and from JSON, where host
 * and port travel together as a single "host:port" name field. toJsonString writes the name,
 * status and message keys that parseJsonString reads back, while parseIpPort builds an entry from
 * a bare "host:port" string. Errors in each direction go to ErrorHandler instead of being thrown.
 */
package com.zalveren.tambola.server;

import com.zalveren.tambola.utils.ErrorHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class RdsServerInfo
{
    public static final String RDS_SERVER_NAME = "name";
    public static final String RDS_SERVER_STATUS = "status";
    public static final String RDS_SERVER_MESSAGE = "msg";
    /**
     * Host and port start empty, so buildHostName on a fresh object gives ":"; status and message
     * start null.
     */
    private String host = "";
    private String port = "";
    private String status = null;
    private String message = null;

    public String getHost()
    {
        return host;
    }

    public void setHost(String value)
    {
        host = value;
    }

    public String getPort()
    {
        return port;
    }

    public void setPort(String value)
    {
        port = value;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String value)
    {
        status = value;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String value)
    {
        message = value;
    }

    public String buildHostName()
    {
        return host + ":" + port;
    }

    public String toJsonString()
    {
        // Returned unchanged when building or printing the JSON throws, so callers get "{}" rather
        // than an exception.
        String jsString = "{}";
        try
        {
            JSONObject serverInfo = new JSONObject();
            serverInfo.put(RDS_SERVER_NAME, buildHostName());
            serverInfo.put(RDS_SERVER_STATUS, getStatus());
            serverInfo.put(RDS_SERVER_MESSAGE, getMessage());
            // Indents the printed JSON by four spaces per level.
            jsString = serverInfo.toString(4);
        }
        catch(JSONException jex)
        {
            ErrorHandler.handleException(jex);
        }
        catch(Exception ex)
        {
            ErrorHandler.handleException(ex);
        }
            
        return jsString;
    }
    
    public static RdsServerInfo parseJsonString(String josnString)
    {
        // Created before parsing so that a failure part way still returns an object with the
        // fields set before the error and the rest at their defaults.
        RdsServerInfo serverInfo = new RdsServerInfo();
        try
        {
            JSONObject jsObj = new JSONObject(josnString);
            String name = jsObj.getString(RDS_SERVER_NAME);
            // Only the first two pieces are used, so "a:1:2" gives port "1"; a name without a
            // colon sets the host, then fails on hostAndPort[1].
            String[] hostAndPort = name.split(":");
            serverInfo.setHost(hostAndPort[0]);
            serverInfo.setPort(hostAndPort[1]);
            serverInfo.setStatus(jsObj.getString(RDS_SERVER_STATUS));
            serverInfo.setMessage(jsObj.getString(RDS_SERVER_MESSAGE));
        }
        catch(JSONException jex)
        {
            ErrorHandler.handleException(jex);
        }
        catch(Throwable th)
        {
            ErrorHandler.handleException(th);            
        }
        return serverInfo;
    }
    
    public static RdsServerInfo parseIpPort(String name)
    {
        RdsServerInfo serverInfo = new RdsServerInfo();
        try
        {
            String[] hostAndPort = name.split(":");
            serverInfo.setHost(hostAndPort[0]);
            serverInfo.setPort(hostAndPort[1]);
            serverInfo.setStatus("");
            serverInfo.setMessage("");
        }
        catch(Throwable th)
        {
            ErrorHandler.handleException(th);            
        }
        return serverInfo;
    }    
}
