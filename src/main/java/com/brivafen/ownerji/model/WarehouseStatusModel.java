/*
 * Plain holder pairing a warehouse id with four status strings, for info, services, images and
 * KYC, read and changed only through getters and setters. It has no Gson annotations and no
 * equals, so instances compare by identity.
 */
package com.brivafen.ownerji.model;

import java.io.Serializable;

public class WarehouseStatusModel implements Serializable {

    private int whId;
    private String whInfoStatus,whServiceStatus,whImageStatus,whKycStaus;

    /**
     * Leaves whId 0 and every status null until the setters are called.
     */
    public WarehouseStatusModel(){
    }

    /**
     * Sets all five fields at once; the arguments go in the order id, info, service, image, KYC.
     */
    public WarehouseStatusModel(int whId, String whInfoStatus, String whServiceStatus, String whImageStatus, String whKycStaus) {
        this.whId = whId;
        this.whInfoStatus = whInfoStatus;
        this.whServiceStatus = whServiceStatus;
        this.whImageStatus = whImageStatus;
        this.whKycStaus = whKycStaus;
    }

    public int getWhId() {
        return whId;
    }

    public void setWhId(int whId) {
        this.whId = whId;
    }

    public String getWhInfoStatus() {
        return whInfoStatus;
    }

    public void setWhInfoStatus(String whInfoStatus) {
        this.whInfoStatus = whInfoStatus;
    }

    public String getWhServiceStatus() {
        return whServiceStatus;
    }

    public void setWhServiceStatus(String whServiceStatus) {
        this.whServiceStatus = whServiceStatus;
    }

    public String getWhImageStatus() {
        return whImageStatus;
    }

    public void setWhImageStatus(String whImageStatus) {
        this.whImageStatus = whImageStatus;
    }

    public String getWhKycStaus() {
        return whKycStaus;
    }

    public void setWhKycStaus(String whKycStaus) {
        this.whKycStaus = whKycStaus;
    }
}
