/*
 * Turns numeric error codes into localized text and SQLException objects for the driver package.
 * One private instance, built when the class loads, sets the "jdbc.err." key prefix and loads the
 * resource bundle through BaseMessage. The static lookups and factories all use that instance. The
 * makeException and makeExceptionV factories add the "[OpenLink][OPLJDBC2]" tag and the general
 * SQL state HY000. The Api-based overloads first use error info from a DRVException or from the
 * server for a statement or connection handle, chaining one exception per message, and use the
 * code's bundle text only when nothing comes back.
 */
package openlink.jdbc2;

import java.sql.BatchUpdateException;
import java.sql.SQLException;
import java.text.MessageFormat;

import openlink.util.BaseMessage;

class OPLMessage extends BaseMessage {
    /**
     * Each code is appended to msgPrefix to form a bundle key, so err_Support (2) is looked up as
     * "jdbc.err.2" and err_Unknown_error as "jdbc.err.-1".
     */
    protected static final int err_Unknown_error = -1;
    protected static final int err_Error = 1;
    protected static final int err_Support = 2;
    protected static final int err_noConn = 3;
    protected static final int err_noStmt = 4;
    protected static final int err_Fetch = 5;
    protected static final int err_closedResult = 6;
    protected static final int err_invalidRow = 7;
    protected static final int err_InvalidCol = 8;
    protected static final int err_Could_not_get_Int_info = 9;
    protected static final int err_Could_not_get_String_info = 10;
    protected static final int err_Invalid_hex_number = 11;
    protected static final int err_Unsupported_sqlType_of_parameter = 12;
    protected static final int err_Column_Index_out_of_range = 13;
    protected static final int err_Invalid_column_name = 14;
    protected static final int err_Could_not_get_cursor_name = 15;
    protected static final int err_Invalid_data_type_for_column = 16;
    protected static final int err_updateObject_unsupports_class = 17;
    protected static final int err_XX_was_called_when_the_insert_row_is_off = 18;
    protected static final int err_Unsupported_data_type = 19;
    protected static final int err_bindColumn_unsupports_a_null_dataArray = 20;
    protected static final int err_bindColumn_unsupports_class = 21;
    protected static final int err_bindColumn_unsupports_the_length_of_array_more_than_size_of_rowset = 22;
    protected static final int err_Could_not_call_XX_when_the_cursor_on_the_insert_row = 23;
    protected static final int err_Could_not_call_XX_on_a_TYPE_FORWARD_ONLY_result_set = 24;
    protected static final int err_Could_not_call_XX_on_a_CONCUR_READ_ONLY_result_set = 25;
    protected static final int err_Could_not_call_XX_when_the_rowset_has_a_binding_data = 26;
    protected static final int err_No_row_is_currently_available = 27;
    protected static final int err_Error_has_occurred_in_XX_call = 28;
    protected static final int err_XX_has_an_invalid_value = 29;
    protected static final int err_Server_doesnt_support_the_requested_ResultSet_type = 30;
    protected static final int err_No_results_returned = 31;
    protected static final int err_Results_returned = 32;
    protected static final int err_Unsupported_type_of_stream = 33;
    protected static final int err_Unknown_type_of_object = 34;
    protected static final int err_Invalid_parameter_index_XX = 35;
    protected static final int err_paramIndex_is_out_of_bounds = 36;
    protected static final int err_PreparedStatement_doesnt_support_the_function_XX = 37;
    protected static final int err_Unsupported_type_of_object = 38;
    protected static final int err_Could_not_convert_parameter_to_targetSqlType = 39;
    protected static final int err_Method_XX_not_yet_implemented = 40;
    protected static final int err_Could_not_convert_parameter_to_XX = 41;
    protected static final int err_RPC_deserialization_error = 42;
    protected static final int err_Unknown_type_ = 43;
    protected static final int err_Invalid_arguments_for_hex_converter = 44;
    protected static final int err_Could_not_convert_XX_to_YY = 45;
    protected static final int err_Only_fields_with_data_are_supported = 46;
    protected static final int err_Could_not_convert_value_of_field_to_XX = 47;
    protected static final int err_Unsupported_type_of_field = 48;
    protected static final int err_Could_not_set_XX_value_to_field = 49;
    protected static final int err_Connection_failed = 50;
    protected static final int err_Could_not_get_XX_info = 51;
    protected static final int err_Could_not_obtain_statement_handle = 52;
    protected static final int err_Could_not_translate_statement = 53;
    protected static final int err_Deferred_fetch_is_supported_only_for_ = 54;
    protected static final int err_Error_in_storage_of_long_datatype = 55;
    protected static final int err_ServerType_is_undefined = 56;
    protected static final int err_Stream_is_closed = 57;
    protected static final int err_RPC_protocol_error = 58;
    protected static final int err_network_read_error = 59;
    protected static final int err_protocol_mismatch = 60;
    protected static final int err_Bad_size_of_string = 61;
    protected static final int err_Bad_size_of_bytes = 62;
    protected static final int err_Bad_length_of_InputStream_parameter = 63;
    protected static final int err_Names_of_columns_are_not_found = 64;
    protected static final int err_Result_set_returned_for_batch_update = 65;
    protected static final int err_Unsupported_type_of_indicator = 66;
    protected static final int err_The_XX_isn_t_supported_for_the_dynamic_and_for_the_keyset_driven_with_keySetSize_ne_0 = 67;
    protected static final int err_The_XX_isn_t_supported_in_the_current_state_of_cursor = 68;
    protected static final int err_Wrong_number_of_parameters = 69;
    protected static final int err_Invalid_arguments_for_utf8_converter = 70;
    protected static final int err_Invalid_utf8_sequence = 71;
    protected static final int err_DBMS_agent_doesn_t_support_the_unicode_feature = 72;
    protected static final int err_Only_DDL_and_DML_command_can_be_executed = 73;
    protected static final int err_Invalid_value_for_the_parameter_XX_in_the_method_YY = 74;
    protected static final int err_Connection_failed_loginTimeout_has_expired = 75;
    protected static final int err_SSL_connection_not_supported = 84;
    protected static final int err_The_requested_database_agent_doesn_t_support_SSL = 85;
    protected static final int err_Please_install_JSSE = 86;
    protected static final int err_Transaction_state = 87;
    protected static final int err_DBMS_agent_doesn_t_support_the_XA_calls = 88;
    /**
     * Every static method goes through this shared instance, so the bundle is loaded once per
     * class load rather than per error.
     */
    private static OPLMessage msg = new OPLMessage();

    /**
     * Private so that only the static instance exists. It sets the prefix that getMessage builds
     * keys from, then loads the bundle named "openlink.jdbc2.messages".
     */
    private OPLMessage() {
        this.msgPrefix = "jdbc.err.";
        this.init("openlink.jdbc2.messages");
    }

    /**
     * Builds the key from the prefix plus the decimal code: code 13 gives "jdbc.err.13", which is
     * then passed to BaseMessage.getBundle.
     */
    protected static String getMessage(int code) {
        return msg.getBundle(new StringBuffer(String.valueOf(msg.msgPrefix)).append(code).toString());
    }

    /**
     * The looked-up text is used as a MessageFormat pattern, so {0}, {1} are replaced by args in
     * order and single quotes in the bundle text act as quoting.
     */
    protected static String getMessage(int code, Object[] args) {
        return MessageFormat.format(OPLMessage.getMessage(code), args);
    }

    protected static String getResourceString(String key) {
        return msg.getBundle(key);
    }

    /**
     * The update counts are handed to the BatchUpdateException as given, next to the tagged bundle
     * text and state HY000.
     */
    protected static BatchUpdateException makeBatchException(int code, int[] updateCounts) {
        return new BatchUpdateException(new StringBuffer("[OpenLink][OPLJDBC2]").append(OPLMessage.getMessage(code)).toString(), "HY000", updateCounts);
    }

    /**
     * No vendor code is passed, so getErrorCode on the result returns 0.
     */
    protected static SQLException makeException(int code) {
        return new SQLException(new StringBuffer("[OpenLink][OPLJDBC2]").append(OPLMessage.getMessage(code)).toString(), "HY000");
    }

    /**
     * Only the text of the given exception is kept, after ":\n"; it is not attached as the cause.
     * A null exception here throws NullPointerException.
     */
    protected static SQLException makeException(int code, Exception exception) {
        return new SQLException(new StringBuffer("[OpenLink][OPLJDBC2]").append(OPLMessage.getMessage(code)).append(":\n").append(exception.toString()).toString(), "HY000");
    }

    /**
     * Passes connHandle 0 and no DRVException, so only the statement handle's error info is
     * consulted. When the handle is 0 or yields no messages, the bundle text for code is used.
     */
    protected static SQLException makeException(Api api, int handle, int code) {
        SQLException sqlException = OPLMessage.makeException(api, handle, 0, null);
        if (sqlException != null) return sqlException;
        return OPLMessage.makeException(code);
    }

    /**
     * Returns null when both handles are 0 and drvException is null, or when no messages are found
     * and drvException is null. Callers such as the overload above rely on that null to fall back
     * to bundle text.
     */
    protected static SQLException makeException(Api api, int handle, int connHandle, DRVException drvException) {
        SQLException result = null;
        if (handle != 0 || connHandle != 0) {
            try {
                // Errors already carried by the DRVException take precedence; the server is
                // queried only when there are none.
                ErrInfo errors = drvException != null ? drvException.errors : null;
                if (errors == null) {
                    if (handle != 0) {
                        errors = api.dbsv_errinfo(handle);
                    }
                    // The connection handle is a fallback, asked only when the statement handle
                    // gave nothing or an empty message list.
                    if (connHandle != 0 && (errors == null || errors.messages.length == 0)) {
                        errors = api.dbsv_errinfo(connHandle);
                    }
                }
                if (errors != null && errors.messages.length > 0) {
                    String[] messages = errors.messages;
                    // messages may carry "[SQLSTATE:xxxxx]" with the five-character state after the tag
                    int stateIndex;
                    if ((stateIndex = messages[0].indexOf("[SQLSTATE:")) != -1) {
                        // Only the first message gets the tag. For "Table missing
                        // [SQLSTATE:42S02]", stateIndex is 14: the text is "Table missing " and
                        // the state is substring(24, 29) = "42S02". Math.min keeps a truncated
                        // tail from overrunning the string.
                        result = new SQLException(new StringBuffer("[OpenLink][OPLJDBC2]").append(messages[0].substring(0, stateIndex)).toString(), messages[0].substring(stateIndex + 10, Math.min(stateIndex + 15, messages[0].length())), errors.nativeError);
                    } else {
                        result = new SQLException(new StringBuffer("[OpenLink][OPLJDBC2]").append(messages[0]).toString(), "HY000", errors.nativeError);
                    }
                    // setNextException appends to the end of the chain, so the server's message
                    // order is kept. Every link shares the same nativeError.
                    for (int index = 1; index < messages.length; index++) {
                        int nextStateIndex;
                        SQLException next;
                        if ((nextStateIndex = messages[index].indexOf("[SQLSTATE:")) != -1) {
                            next = new SQLException(messages[index].substring(0, nextStateIndex), messages[index].substring(nextStateIndex + 10, Math.min(nextStateIndex + 15, messages[index].length())), errors.nativeError);
                        } else {
                            next = new SQLException(messages[index], "HY000", errors.nativeError);
                        }
                        result.setNextException(next);
                    }
                }
            } catch (Exception e) {
                // Any failure while fetching or parsing error info, for example from dbsv_errinfo,
                // is replaced by the generic unknown-error exception. The partial chain is
                // discarded.
                return OPLMessage.makeException(OPLMessage.err_Unknown_error);
            }
        }
        if (result == null && drvException != null) {
            // the message starts with the five-character SQL state followed by a separator
            String message = drvException.getMessage();
            // The message must be at least 6 characters long, or substring throws
            // StringIndexOutOfBoundsException. The text starts at index 6 and gets no tag, unlike
            // the other factories, and the driver's errcode becomes the vendor code.
            return new SQLException(message.substring(6), message.substring(0, 5), drvException.errcode);
        }
        return result;
    }

    /**
     * The single argument fills {0} in the bundle pattern for code.
     */
    protected static SQLException makeExceptionV(int code, String arg) {
        Object[] args = new Object[]{arg};
        return new SQLException(new StringBuffer("[OpenLink][OPLJDBC2]").append(OPLMessage.getMessage(code, args)).toString(), "HY000");
    }

    /**
     * The two arguments fill {0} and {1} in that order, for messages such as
     * err_Could_not_convert_XX_to_YY.
     */
    protected static SQLException makeExceptionV(int code, String arg, String arg2) {
        Object[] args = new Object[]{arg, arg2};
        return new SQLException(new StringBuffer("[OpenLink][OPLJDBC2]").append(OPLMessage.getMessage(code, args)).toString(), "HY000");
    }

    /**
     * Same lookup order as makeException(Api, int, int): server errors for the statement handle
     * win, and only when there are none is the formatted bundle text with arg used.
     */
    protected static SQLException makeExceptionV(Api api, int handle, int code, String arg) {
        SQLException sqlException = OPLMessage.makeException(api, handle, 0, null);
        if (sqlException != null) return sqlException;
        return OPLMessage.makeExceptionV(code, arg);
    }
}
