/*
 * Names of events posted on an event bus after a file upload, group file deletion, message send,
 * payment, or arrival of a server message. The fields are not final.
 */
package cn.galvorix.utils;

public class EventBusKey {

    public static String FILEUPLOADSUCCESS = "fileuploadSuccess";
    public static String GROUPFILEDELETESUCCESS = "groupfiledeleteSuccess";
    public static String SENDMSGSUCCESS = "sendMsgSuccess";
    public static String PAYMENTSUCCESS = "paymentSuccess";

    public static String HAVESERVERMSG = "haveServerMsg";
}
