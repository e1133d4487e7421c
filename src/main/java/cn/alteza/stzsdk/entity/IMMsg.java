/*
 * Models one chat message with an integer type code, a sender role string, text, an input time and
 * a free-form extra string. The constants below give the type codes and role values that callers
 * put in these fields.
 */
package cn.alteza.stzsdk.entity;

public class IMMsg {

    /**
     * Type codes jump from 0 to 2; no constant here uses 1.
     */
    public final static int MSG_TYPE_DEFAULT = 0; //默认的文字
    public final static int MSG_TYPE_FREE_TYPING_PRACTISE = 2; //自由录入练习
    public final static int MSG_TYPE_TYPING_PRACTISE = 3; //录入练习



    /**
     * String markers for local speech, local input and the listening state, kept apart from the
     * role values below.
     */
    public final static String LOCAL_SPEECH = "LOCAL_SPEECH"; //本地语音
    public final static String LOCAL_INPUT = "LOCAL_INPUT";   //本地输入

    public final static String LISTENING = "LISTENING";      //聆听状态

    //用户角色
    public final static String USER_MAIN = "USER_MAIN";      //主用户
    public final static String USER_SUB = "USER_SUB";        //副用户
    public final static String TRANSLATOR = "TRANSLATOR";    //转译员
    public final static String SYSTEM = "SYSTEM";            //系统消息

    /**
     * A new message defaults to the plain-text type from the main user, with no text.
     */
    private Integer type = MSG_TYPE_DEFAULT;
    private String role = USER_MAIN;
    private String text = null;

    /**
     * inputTime starts at 0 rather than null, so getInputTime has a value until a caller sets
     * null.
     */
    private Long inputTime = 0L;

    //保存额外的消息内容
    private String extra = null;

    public String getExtra() {
        return extra;
    }

    public Long getInputTime() {
        return inputTime;
    }

    public String getRole() {
        return role;
    }

    public String getText() {
        return text;
    }

    public Integer getType() {
        return type;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setInputTime(Long inputTime) {
        this.inputTime = inputTime;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
