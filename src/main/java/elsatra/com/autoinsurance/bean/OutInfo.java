package elsatra.com.autoinsurance.bean;

/**
 * 提现详情的支出列表实体类
 */
public class OutInfo {
}
