/*
 * A mutable holder for one reward task's fields, with a plain getter and setter for each. The
 * setters do no validation and no conversion, and there are no constructors besides the default,
 * so every field starts at 0, null or false until it is set.
 */
package com.normevex.model;

import org.json.JSONObject;

/**
 * 奖励任务，type 0 为普通任务，1 为大礼包
 */
public class RewardTask {

    /**
     * Stored as a plain int; nothing here restricts which values it may take.
     */
    private int skipType;
    private long id;
    private int adClickDeep;
    private int adDuration;
    /**
     * Kept as a String, so any numeric form it has is left to the reader to parse.
     */
    private String rewardCount;
    /**
     * taskCount and totalTaskCount are set independently; nothing here keeps taskCount at or below
     * the total.
     */
    private int taskCount;
    private int totalTaskCount;
    private String name;
    private String description;
    private String linkUrl;
    /**
     * An int rather than a boolean, so any value, not only 0 or 1, can be stored.
     */
    private int complete;
    private String channelCode;
    /**
     * Also a String, with no format enforced here.
     */
    private String taskRate;
    private int type;
    /**
     * Stored by reference; getJson returns the same object, so changes made through it change this
     * task's copy.
     */
    private JSONObject json;

    public int getSkipType() {
        return skipType;
    }

    public void setSkipType(int skipType) {
        this.skipType = skipType;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getAdClickDeep() {
        return adClickDeep;
    }

    public void setAdClickDeep(int adClickDeep) {
        this.adClickDeep = adClickDeep;
    }

    public int getAdDuration() {
        return adDuration;
    }

    public void setAdDuration(int adDuration) {
        this.adDuration = adDuration;
    }

    public String getRewardCount() {
        return rewardCount;
    }

    public void setRewardCount(String rewardCount) {
        this.rewardCount = rewardCount;
    }

    public int getTaskCount() {
        return taskCount;
    }

    public void setTaskCount(int taskCount) {
        this.taskCount = taskCount;
    }

    public int getTotalTaskCount() {
        return totalTaskCount;
    }

    public void setTotalTaskCount(int totalTaskCount) {
        this.totalTaskCount = totalTaskCount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public int getComplete() {
        return complete;
    }

    public void setComplete(int complete) {
        this.complete = complete;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public String getTaskRate() {
        return taskRate;
    }

    public void setTaskRate(String taskRate) {
        this.taskRate = taskRate;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public JSONObject getJson() {
        return json;
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }
}
