package com.gensee.download;

/**
 * 下载统一通知<br>
 * 
 */
public interface IDownloadCallback {
    /**
     * 文件开始下载回调
     */
	void onDLStart(String url);

    /**
     * 文件下载暂停回调
     */
	void onDLStop(String url);

    /**
     * 文件准备下载
     */
    void onDLPrepare(String url);


    /**
     * 文件下载失败
     * @param error 错误码
     */
    void onDLError(String url, int error);


    /**
     * 文件下载进度
     */
    void onDLPosition(String url, int progress);


    /**
     * 录制文件信息
     * @param recorId    回放ID
     * @param createTime 录制创建时间
     * @param duration   录制时长
     * @param iSize      文件大小
     */
    void onRecordInfo(String recorId, long createTime, long duration,long iSize);
}
