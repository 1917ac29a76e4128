/*
 * Holds one failed server response (the request it answered, an error code, a message and an
 * optional list of suggested nicknames) and supplies the event handler that fills those fields. A
 * caller feeds start, text and end events for an error document into the object returned by
 * getErrorParser. Because the handler is an inner class, each end tag writes straight into the
 * enclosing instance. A second document fed to the same parser overwrites only the fields it
 * contains. The rest of the class is a table of error keys, each paired with a numeric ID or with
 * Chinese and English messages.
 */
package com.quarivio.client.kaikai.vo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

//消息体错误代码
public class ProtocolError {
    /**
     * Text of the request element; it stays null when no request end tag is seen, since only
     * endElement calls the setters.
     */
    private String request;
    private String errorCode;
    private String errorMessage;
    /**
     * Filled from the nickname element split on commas; it stays null if that element never
     * arrives or is empty.
     */
    private String[] recommendNickNames;

    public String getRequest() {
        return request;
    }

    public void setRequest(String request) {
        this.request = request;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * One handler is created with each instance, so the parser and the fields it writes always
     * belong to the same ProtocolError.
     */
    private XmlParser errorParser = new XmlParser();

    public XmlParser getErrorParser() {
        return errorParser;
    }

    /**
     * @return the recommendNickNames
     */
    public String[] getRecommendNickNames() {
        return recommendNickNames;
    }

    /**
     * @param recommendNickNames the recommendNickNames to set
     */
    public void setRecommendNickNames(String[] recommendNickNames) {
        this.recommendNickNames = recommendNickNames;
    }

    /**
     * Collects the text of the element currently open and, when a recognised element closes,
     * stores that text in the matching field of the outer object. It keeps no stack: StartElement
     * replaces the buffer and endElement discards it. As a result, only text that follows the
     * innermost opening tag is kept, and element nesting is not tracked.
     */
    public class XmlParser implements XmlParserInterface {
        private int state = HASH;
        private static final int HASH = 1;
        /**
         * Non-null only from an opening tag until the next closing tag; null before the first
         * element and between elements.
         */
        private StringBuffer buffer = null;

        @Override
        public void StartElement(String uri, String localName, String name,
                                 Attributes attributes) throws SAXException {
            // A fresh buffer for each element means text from one element never leaks into the
            // next field; nothing trims it, so surrounding whitespace is stored as sent.
            buffer = new StringBuffer();
        }

        @Override
        public void characters(char[] ch, int start, int length)
                throws SAXException {
            // text between elements arrives after the buffer was released
            if (buffer != null) {
                // Appending rather than assigning lets text delivered in several chunks for one
                // element end up as a single value.
                buffer.append(ch, start, length);
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName)
                throws SAXException {
            // Matching is on localName and is case-sensitive; an element with any other name, such
            // as a wrapping root element, sets nothing but still clears the buffer below.
            if ("request".equals(localName)) {
                setRequest(buffer.toString());
            } else if ("error".equals(localName)) {
                setErrorCode(buffer.toString());
            } else if ("message".equals(localName)) {
                setErrorMessage(buffer.toString());
            } else if ("nickname".equals(localName)) {
                String nicknames = buffer.toString();
                // Only non-empty text replaces the nickname list; an empty element leaves the
                // previous value in place, which is null on a fresh object.
                if (nicknames != null && !"".equals(nicknames)) {
                    // String.split keeps inner empty entries but drops trailing ones: "a,b" gives
                    // {"a","b"}, "a,b," gives the same two, and "a,,b" gives three entries with an
                    // empty middle one; spaces after commas stay in the names.
                    setRecommendNickNames(nicknames.split(","));
                }
            }
            // Clearing after every closing tag, matched or not, ties each buffer to one element,
            // so the next StartElement must run before another endElement can read text.
            buffer = null;
        }
    }

    /**
     * Each of the next five keys comes with a Chinese message and an English one instead of a
     * numeric ID.
     */
    public static final String ERROR_RESPONSE_ERROR = "error.http.response.header";
    /**
     * The _MESSAGE constant holds the Chinese text and _MESSAGE_EN the English text; all three
     * names share a stem, so a key can be paired with its messages by name.
     */
    public static final String ERROR_RESPONSE_ERROR_MESSAGE = "无法和开开服务器正常通信，这通常是因为你使用的网络有限制，或者需要你确认使用协议等情况造成的。";
    public static final String ERROR_RESPONSE_ERROR_MESSAGE_EN = "http response header error";

    public static final String ERROR_SERVER_ERROR = "error.server.response";
    public static final String ERROR_SERVER_ERROR_MESSAGE = "服务器错误";
    public static final String ERROR_SERVER_ERROR_MESSAGE_EN = "server error";

    public static final String ERROR_CLIENT_ERROR_SOCKETTIMEOUT = "error.client.socket_timeout";
    public static final String ERROR_CLIENT_ERROR_SOCKETTIMEOUT_MESSAGE = "网络连接请求超时";
    public static final String ERROR_CLIENT_ERROR_SOCKETTIMEOUT_MESSAGE_EN = "socket_timeout";

    public static final String ERROR_CLIENT_ERROR_TIMEOUT = "error.client.timeout";
    public static final String ERROR_CLIENT_ERROR_TIMEOUT_MESSAGE = "网络不通，请设置后尝试手动刷新";
    public static final String ERROR_CLIENT_ERROR_TIMEOUT_MESSAGE_EN = "connectionless network service";

    public static final String ERROR_CLIENT_ERROR_PARSER = "error.client.parser";
    public static final String ERROR_CLIENT_ERROR_PARSER_MESSAGE = "SAX未知错误";
    public static final String ERROR_CLIENT_ERROR_PARSER_MESSAGE_EN = "SAX error";

    /**
     * Unlike the five keys above, this one has a numeric ID and no messages; its ID 847 sits
     * between the favorites IDs 844 to 846 and the checkin ID 848, not beside the location block
     * below.
     */
    public static final String ERROR_LOCATION_ERROR = "error.location.error";
    public static final int ID_ERROR_LOCATION_ERROR = 847;

    //Request
    public static final String ERROR_REQUEST_POST_ONLY = "error.request.post_only";//此请求必须使用POST请求
    /**
     * From here on, each key string has a companion int ID. Together the IDs cover 800 through
     * 870, with every value used exactly once. They do not follow declaration order, so look an ID
     * up by its constant rather than by position.
     */
    public static final int ID_ERROR_REQUEST_POST_ONLY = 800;
    public static final String ERROR_REQUEST_NOT_FOUND = "error.request.not_found";//找不到该URL，请检查协议
    public static final int ID_ERROR_REQUEST_NOT_FOUND = 801;
    public static final String ERROR_REQUEST_IP_PROCEEDED_LIMIT = "error.request.ip_proceeded_limit";//IP请求次数超限
    public static final int ID_ERROR_REQUEST_IP_PROCEEDED_LIMIT = 802;
    public static final String ERROR_REQUEST_USER_PROCEEDED_LIMIT = "error.request.user_proceeded_limit";//您的操作有点儿快了，停一会儿吧
    public static final int ID_ERROR_REQUEST_USER_PROCEEDED_LIMIT = 803;
    public static final String ERROR_REQUEST_STATUS_UPDATE_PROCEEDED_LIMIT = "error.request.status_update_proceeded_limit";//状态更新频速过快
    public static final int ID_ERROR_REQUEST_STATUS_UPDATE_PROCEEDED_LIMIT = 804;
    public static final String ERROR_REQUEST_SERVER_ERROR = "error.request.server_error";//服务器内部错误
    public static final int ID_ERROR_REQUEST_SERVER_ERROR = 805;
    //Direct_messages
    public static final String ERROR_DIRECT_MESSAGES_INVALID_MSG_ID = "error.direct_messages.invalid_msg_id";//无效的msg_id
    public static final int ID_ERROR_DIRECT_MESSAGES_INVALID_MSG_ID = 806;
    public static final String ERROR_DIRECT_MESSAGES_MSG_RECEIVER_REQUIRED = "error.direct_messages.msg_receiver_required";//需要收信人
    public static final int ID_ERROR_DIRECT_MESSAGES_MSG_RECEIVER_REQUIRED = 807;
    public static final String ERROR_DIRECT_MESSAGES_MSG_TEXT_REQUIRED = "error.direct_messages.msg_text_required";//需要发送的文本
    public static final int ID_ERROR_DIRECT_MESSAGES_MSG_TEXT_REQUIRED = 808;
    public static final String ERROR_DIRECT_MESSAGES_CANNOT_SEND_TO_SELF = "error.direct_messages.cannot_send_to_self";//不能给自己发私信
    public static final int ID_ERROR_DIRECT_MESSAGES_CANNOT_SEND_TO_SELF = 809;
    public static final String ERROR_DIRECT_MESSAGES_MSG_RECEIVER_INVALID = "error.direct_messages.msg_receiver_invalid";//找不到收信人
    public static final int ID_ERROR_DIRECT_MESSAGES_MSG_RECEIVER_INVALID = 810;
    public static final String ERROR_DIRECT_MESSAGES_BLOCKED = "error.direct_messages.blocked";//你在对方的小黑屋
    public static final int ID_ERROR_DIRECT_MESSAGES_BLOCKED = 811;
    //Account
    public static final String ERROR_ACCOUNT_MOBILE_INVALID = "error.account.mobile_invalid";//手机号码不存在
    public static final int ID_ERROR_ACCOUNT_MOBILE_INVALID = 812;
    public static final String ERROR_ACCOUNT_USER_INVALID = "error.account.user_invalid";//用户不存在
    public static final int ID_ERROR_ACCOUNT_USER_INVALID = 813;
    public static final String ERROR_ACCOUNT_DUPLICATED = "error.account.duplicated";//重复了
    /**
     * 814 is skipped here; it belongs to ERROR_USER_AUTH_FAILED in the auth block further down.
     */
    public static final int ID_ERROR_ACCOUNT_DUPLICATED = 815;
    public static final String ERROR_ACCOUNT_PASSWORD_INVALID = "error.account.password_invalid";//密码错误
    public static final int ID_ERROR_ACCOUNT_PASSWORD_INVALID = 816;
    public static final String ERROR_ACCOUNT_EMAIL_INVALID = "error.account.email_invalid";//email错误
    public static final int ID_ERROR_ACCOUNT_EMAIL_INVALID = 817;
    public static final String ERROR_ACCOUNT_EMAIL_NOTCERTIFIED = "error.account.email_notcertified";//邮箱未认证
    public static final int ID_ERROR_ACCOUNT_EMAIL_NOTCERTIFIED = 818;

    //Statuses
    public static final String ERROR_STATUSES_STATUS_REQUIRED = "error.statuses.status_required";
    public static final int ID_ERROR_STATUSES_STATUS_REQUIRED = 819;
    public static final String ERROR_STATUSES_STATUS_ID_INVALID = "error.statuses.status_id_invalid";
    public static final int ID_ERROR_STATUSES_STATUS_ID_INVALID = 820;
    public static final String ERROR_STATUSES_DELETE_FAILED = "error.statuses.delete_failed";
    public static final int ID_ERROR_STATUSES_DELETE_FAILED = 821;
    public static final String ERROR_STATUSES_QUERY_REQUIRED = "error.statuses.query_required";
    public static final int ID_ERROR_STATUSES_QUERY_REQUIRED = 822;
    public static final String ERROR_STATUSES_COORDINATE_INVALID = "error.statuses.coordinate_invalid";
    public static final int ID_ERROR_STATUSES_COORDINATE_INVALID = 823;
    public static final String ERROR_STATUSES_USER_NOT_FOUND = "error.statuses.user_not_found";
    public static final int ID_ERROR_STATUSES_USER_NOT_FOUND = 824;
    public static final String ERROR_STATUSES_MUTED = "error.statuses.muted";
    public static final int ID_ERROR_STATUSES_MUTED = 825;
    public static final String ERROR_STATUSES_BANNED = "error.statuses.banned";
    public static final int ID_ERROR_STATUSES_BANNED = 826;
    //上传错误代码
    public static final String ERROR_STATUS_UPLOAD_CODE_1000 = "error.status.upload.code_1000";//无错误
    /**
     * The five status upload codes 1000 to 1004 map in order to IDs 827 to 831; the S2S upload
     * codes with the same suffixes use separate IDs 853 to 857.
     */
    public static final int ID_ERROR_STATUS_UPLOAD_CODE_1000 = 827;
    public static final String ERROR_STATUS_UPLOAD_CODE_1001 = "error.status.upload.code_1001";//非法参数
    public static final int ID_ERROR_STATUS_UPLOAD_CODE_1001 = 828;
    public static final String ERROR_STATUS_UPLOAD_CODE_1002 = "error.status.upload.code_1002";//上传附件内存读取错误
    public static final int ID_ERROR_STATUS_UPLOAD_CODE_1002 = 829;
    public static final String ERROR_STATUS_UPLOAD_CODE_1003 = "error.status.upload.code_1003";//不支持附件类型
    public static final int ID_ERROR_STATUS_UPLOAD_CODE_1003 = 830;
    public static final String ERROR_STATUS_UPLOAD_CODE_1004 = "error.status.upload.code_1004";//upload服务器文件写异常
    public static final int ID_ERROR_STATUS_UPLOAD_CODE_1004 = 831;

    //Users
    public static final String ERROR_USERS_QUERY_REQUIRED = "error.users.query_required";
    public static final int ID_ERROR_USERS_QUERY_REQUIRED = 832;
    public static final String ERROR_USERS_USER_NOT_FOUND = "error.users.user_not_found";
    public static final int ID_ERROR_USERS_USER_NOT_FOUND = 833;

    //Followings
    public static final String ERROR_FOLLOWINGS_USERNAME_REQUIRED = "error.followings.username_required";
    public static final int ID_ERROR_FOLLOWINGS_USERNAME_REQUIRED = 834;
    public static final String ERROR_FOLLOWINGS_USER_NOT_FOUND = "error.followings.user_not_found";
    public static final int ID_ERROR_FOLLOWINGS_USER_NOT_FOUND = 835;

    public static final String ERROR_FOLLOWINGS_BLOCKED = "error.followings.blocked";
    public static final int ID_ERROR_FOLLOWINGS_BLOCKED = 836;

    //Blocks
    public static final String ERROR_BLOCKS_USERNAME_REQUIRED = "error.blocks.username_required";
    public static final int ID_ERROR_BLOCKS_USERNAME_REQUIRED = 837;
    public static final String ERROR_BLOCKS_USER_NOT_FOUND = "error.blocks.user_not_found";
    public static final int ID_ERROR_BLOCKS_USER_NOT_FOUND = 838;

    //Friends
    public static final String ERROR_FRIENDS_BLOCKED = "error.friends.blocked";
    public static final int ID_ERROR_FRIENDS_BLOCKED = 839;
    public static final String ERROR_FRIENDS_USERNAME_REQUIRED = "error.friends.username_required";
    public static final int ID_ERROR_FRIENDS_USERNAME_REQUIRED = 840;
    public static final String ERROR_FRIENDS_USER_NOT_FOUND = "error.friends.user_not_found";
    public static final int ID_ERROR_FRIENDS_USER_NOT_FOUND = 841;

    public static final String ERROR_FRIENDS_PROTECTED = "error.friends.protected";
    public static final int ID_ERROR_FRIENDS_PROTECTED = 842;

    public static final String ERROR_FRIENDS_VIEWBLOCKED = "error.friends.viewblocked";
    public static final int ID_ERROR_FRIENDS_VIEWBLOCKED = 843;

    //favorites
    public static final String ERROR_FAVORITES_STATUS_ID_INVALID = "error.favorites.status_id_invalid";
    public static final int ID_ERROR_FAVORITES_STATUS_ID_INVALID = 844;
    public static final String ERROR_FAVORITES_STATUS_NOT_FOUND = "error.favorites.status_not_found";
    public static final int ID_ERROR_FAVORITES_STATUS_NOT_FOUND = 845;
    public static final String ERROR_FAVORITES_USER_NOT_FOUND = "error.favorites.user_not_found";
    public static final int ID_ERROR_FAVORITES_USER_NOT_FOUND = 846;

    //location
    public static final String ERROR_POI_NOT_FOUND = "error.poi.not_found";
    /**
     * In the location block 859 is declared before 858, and the block's IDs 858 to 865 continue
     * after the S2S IDs rather than the ones around them.
     */
    public static final int ID_ERROR_POI_NOT_FOUND = 859;

    public static final String ERROR_POI_INVALID_POI = "error.poi.invalid_poi";
    public static final int ID_ERROR_POI_INVALID_POI = 858;

    public static final String ERROR_POI_NAME_EXISTS = "error.poi.name_exists";
    public static final int ID_ERROR_POI_NAME_EXISTS = 860;

    public static final String ERROR_POI_INVALID_NAME = "error.poi.invalid_name";
    public static final int ID_ERROR_POI_INVALID_NAME = 861;

    public static final String ERROR_POI_WRONG_DATA = "error.poi.wrong_data";
    public static final int ID_ERROR_POI_WRONG_DATA = 862;

    public static final String ERROR_POI_UPDATE_WRONG_RIGHTS = "error.poi.update.wrong_rights";
    public static final int ID_ERROR_POI_UPDATE_WRONG_RIGHTS = 863;

    public static final String ERROR_POI_POLL_TIME_TOO_CLOSE = "error.poi.poll.time_too_close";
    public static final int ID_ERROR_POI_POLL_TIME_TOO_CLOSE = 864;

    public static final String ERROR_POI_TIPS_MUTED = "error.poi.tips.muted";
    public static final int ID_ERROR_POI_TIPS_MUTED = 865;

    //Checkin
    public static final String ERROR_CHECKIN_INVALID_POI = "error.checkin.invalid_poi";
    public static final int ID_ERROR_CHECKIN_INVALID_POI = 848;

    //S2S
    public static final String ERROR_S2S_FORMAT_INVALID = "error.s2s.format_invalid";
    public static final int ID_ERROR_S2S_FORMAT_INVALID = 849;

    public static final String ERROR_S2S_STATUS_REQUIRED = "error.s2s.status_required";
    public static final int ID_ERROR_S2S_STATUS_REQUIRED = 850;

    public static final String ERROR_S2S_USER_AUTH_FAILED = "error.s2s.user_auth_failed";
    public static final int ID_ERROR_S2S_USER_AUTH_FAILED = 851;

    public static final String ERROR_S2S_SOURCE_NOT_PERMITTED = "error.s2s.source_not_permitted";
    public static final int ID_ERROR_S2S_SOURCE_NOT_PERMITTED = 852;

    public static final String ERROR_S2S_UPLOAD_CODE_1000 = "error.s2s.upload.code_1000";
    public static final int ID_ERROR_S2S_UPLOAD_CODE_1000 = 853;

    public static final String ERROR_S2S_UPLOAD_CODE_1001 = "error.s2s.upload.code_1001";
    public static final int ID_ERROR_S2S_UPLOAD_CODE_1001 = 854;

    public static final String ERROR_S2S_UPLOAD_CODE_1002 = "error.s2s.upload.code_1002";
    public static final int ID_ERROR_S2S_UPLOAD_CODE_1002 = 855;

    public static final String ERROR_S2S_UPLOAD_CODE_1003 = "error.s2s.upload.code_1003";
    public static final int ID_ERROR_S2S_UPLOAD_CODE_1003 = 856;

    public static final String ERROR_S2S_UPLOAD_CODE_1004 = "error.s2s.upload.code_1004";
    public static final int ID_ERROR_S2S_UPLOAD_CODE_1004 = 857;

    //auth
    public static final String ERROR_USER_AUTH_FAILED = "error.user.auth_failed";
    /**
     * Declared here but numbered 814, which fills the gap left in the account block.
     */
    public static final int ID_ERROR_USER_AUTH_FAILED = 814;

    //Digging
    public static final String ERROR_GAME_DIGGING_INVALID_SINCE_ID = "error.game.digging.invalid_since_id";
    public static final int ID_ERROR_GAME_DIGGING_INVALID_SINCE_ID = 866;
    public static final String ERROR_GAME_DIGGING_GAMEOVER = "error.game.digging.gameover";
    public static final int ID_ERROR_GAME_DIGGING_GAMEOVER = 867;
    public static final String ERROR_GAME_DIGGING_TREASUREOVERFLOW = "error.game.digging.treasureoverflow";
    public static final int ID_ERROR_GAME_DIGGING_TREASUREOVERFLOW = 868;
    public static final String ERROR_GAME_DIGGING_EXCHANGEEXPIRE = "error.game.digging.exchangeexpire";
    public static final int ID_ERROR_GAME_DIGGING_EXCHANGEEXPIRE = 869;
    public static final String ERROR_GAME_DIGGING_NOMORE4EXCHANGE = "error.game.digging.nomore4exchange";
    /**
     * 870 is the highest ID declared, so the next unused value above the range is 871.
     */
    public static final int ID_ERROR_GAME_DIGGING_NOMORE4EXCHANGE = 870;
}
