package com.soltatro.dao;

import java.io.Serializable;
import java.util.ArrayList;

public class ContactInfo implements Serializable {

    private String address;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    private String avgRate;

    public String getAvgRate() {
        return avgRate;
    }

    public void setAvgRate(String avgRate) {
        this.avgRate = avgRate;
    }

    private int commonFrnd;

    public int getCommonFrnd() {
        return commonFrnd;
    }

    public void setCommonFrnd(int commonFrnd) {
        this.commonFrnd = commonFrnd;
    }

    private String company;

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    private ArrayList<EmailInfo> emailInfo;

    public ArrayList<EmailInfo> getEmailInfo() {
        return emailInfo;
    }

    private int id;

    public int getID() {
        return id;
    }

    public void setID(int id) {
        this.id = id;
    }

    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    private ArrayList<NumberInfo> info;

    public ArrayList<NumberInfo> getInfo() {
        return info;
    }

    public void setInfo(ArrayList<NumberInfo> info) {
        this.info = info;
    }

    private int isHidden;

    public int getIsHidden() {
        return isHidden;
    }

    public void setIsHidden(int isHidden) {
        this.isHidden = isHidden;
    }

    private boolean isLoaded;

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    private boolean isPrimary;

    public boolean getIsPrimary() {
        return isPrimary;
    }

    public void setIsPrimary(boolean isPrimary) {
        this.isPrimary = isPrimary;
    }

    private Boolean isSubscriber;

    public Boolean getIsSubscriber() {
        return isSubscriber;
    }

    public void setIsSubscriber(boolean isSubscriber) {
        this.isSubscriber = isSubscriber;
    }

    private boolean isUser;

    public boolean getIsUser() {
        return isUser;
    }

    public void setIsUser(boolean isUser) {
        this.isUser = isUser;
    }

    private String lat;

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    private String longi;

    public String getLongi() {
        return longi;
    }

    public void setLongi(String longi) {
        this.longi = longi;
    }

    private String myRate;

    public String getMyRate() {
        return myRate;
    }

    public void setMyRate(String myRate) {
        this.myRate = myRate;
    }

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private String number;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    private int rateCount;

    public int getRateCount() {
        return rateCount;
    }

    public void setRateCount(int rateCount) {
        this.rateCount = rateCount;
    }

    private int selfServiceId;

    public int getSelfServiceId() {
        return selfServiceId;
    }

    public void setSelfServiceId(int selfServiceId) {
        this.selfServiceId = selfServiceId;
    }

    private String selfServiceName;

    public String getSelfServiceName() {
        return selfServiceName;
    }

    public void setSelfServiceName(String selfServiceName) {
        this.selfServiceName = selfServiceName;
    }

    private String serviceName;

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    private String skill;

    public String getSkill() {
        return skill;
    }

    public void setSkill(String skill) {
        this.skill = skill;
    }

    private String subskill;

    public String getSubskill() {
        return subskill;
    }

    public void setSubskill(String subskill) {
        this.subskill = subskill;
    }

    private int suggestedServiceId;

    public int getSuggestedServiceId() {
        return suggestedServiceId;
    }

    public void setSuggestedServiceId(int suggestedServiceId) {
        this.suggestedServiceId = suggestedServiceId;
    }

    private String suggestedServiceName;

    public String getSuggestedServiceName() {
        return suggestedServiceName;
    }

    public void setSuggestedServiceName(String suggestedServiceName) {
        this.suggestedServiceName = suggestedServiceName;
    }

    private int taggedServiceId;

    public int getTaggedServiceId() {
        return taggedServiceId;
    }

    public void setTaggedServiceId(int taggedServiceId) {
        this.taggedServiceId = taggedServiceId;
    }

    private int totalCount;

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    private String jobdesc;

    public void setJobdesc(String jobdesc) {
        this.jobdesc = jobdesc;
    }
}
