/*
 * Serializable value object for one policy row, holding policy number, balance and plate number as
 * strings that are set once and only read afterwards.
 */
package elsatra.com.autoinsurance.bean;

import java.io.Serializable;

/**
 * 处理提现页面的保单的item
 */
public class PolicyInfo implements Serializable{
    //            保单号，
    private String policy;

    //            余额
    private String balance;

    //            车牌号，
    private String plateNumber;

    /**
     * Arguments come in the order policy, plate, balance, which is not the order the fields are
     * declared in.
     */
    public PolicyInfo(String policy, String plateNumber, String balance) {
        this.policy = policy;
        this.plateNumber = plateNumber;
        this.balance = balance;
    }

    public String getBalance() {
        return balance;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public String getPolicy() {
        return policy;
    }
}
