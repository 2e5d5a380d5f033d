/*
 * Links wire type codes to message kinds and their Java classes. parse(int) turns a header code
 * into a constant and returns null for unknown codes, which BasicNetwork uses to drop frames.
 * parse(Object) picks a constant from an object's class.
 */
package com.nordatra.bean;

public enum RequestResponseType {

    FetchFileListRequest(0X01, "FetchFileRequest", FetchFileListRequest.class)
    , LauncherMediaServerRequest(0X02, "LauncherMediaServerRequest", JuanVideoRequest.class)
    , FileDownloadRequest(0X03, "FileDownloadRequest", FileDownloadRequest.class)
    , FileDownloadResponse(0X04, "FileDownloadResponse", FileDownloadResponse.class)
    , FileDownloadCmdCancel(0X08, "FileDownloadCmdCancel", Object.class)
    , FileDownloadCmdCompleted(0X05, "FileDownloadCmdCompleted", Object.class)
    , FileDownloadCmdPause(0X06, "FileDownloadCmdPause", Object.class)
    , FileDownloadCmdResume(0X07, "FileDownloadCmdResume", Object.class)
    , FetchVideoInfoRequest(0X09, "FetchVideoInfoRequest", FetchVideoInfoRequest.class);


    private RequestResponseType(int value, String name, Class clazz) {
        this.value = value;
        this.clazz = clazz;
        this.name = name;
    }

    private int value;

    private Class clazz;

    private String name;

    public int getValue() {
        return value;
    }

    public Class getClazz() {
        return clazz;
    }

    public String getName() {
        return name;
    }

    public static RequestResponseType parse(int type){
        for(RequestResponseType t : values()){
            if(t.getValue() == type) return t;
        }
        return null;
    }

    /**
     * Keeps the most specific matching class. For a FileDownloadRequest,
     * LauncherMediaServerRequest matches first through JuanVideoRequest, then FileDownloadRequest
     * replaces it as a subclass, and the Object entries cannot replace that. Any other non-null
     * object gets FileDownloadCmdCancel, the first Object entry, and null gets null.
     */
    public static RequestResponseType parse(Object object){
        RequestResponseType best = null;
        for(RequestResponseType t : values()){
            if(t.getClazz().isInstance(object)
                    && (best == null || (best.getClazz() != t.getClazz() && best.getClazz().isAssignableFrom(t.getClazz())))) best = t;
        }
        return best;
    }
}
