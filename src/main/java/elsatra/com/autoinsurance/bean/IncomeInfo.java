/*
 * Holds one income row as three display strings, fixed at construction and read back through
 * getters; callers may put any labeled text in each slot.
 */
package elsatra.com.autoinsurance.bean;

/**
 * 提现详情收入列表实体类
 */
public class IncomeInfo {
    private String balance;
    private String date;
    private String income_amt;

    public IncomeInfo(String balance, String date, String income_amt) {
        this.balance = balance;
        this.date = date;
        this.income_amt = income_amt;
    }

    public String getBalance() {
        return balance;
    }

    public String getDate() {
        return date;
    }

    public String getIncome_amt() {
        return income_amt;
    }
}
