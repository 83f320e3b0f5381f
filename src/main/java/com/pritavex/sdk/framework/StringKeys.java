package com.pritavex.sdk.framework;

/**
 * The names of the SDK's broadcast actions and of their extras.
 */
class StringKeys {

    static String deploymentKeyFlagExtra() {
        return "TU: Deployment_Key_Flag_Extra";
    }

    static String getAuthenticationTime() {
        return "TU: Authentication_Time";
    }

    static String getAutoRepairDbAction() {
        return "TU: Auto_Repair_Db_Action";
    }

    static String getAutoRepairDbSuccessExtra() {
        return "TU: Auto_Repair_Db_Success_Extra";
    }

    static String getAutoRepairDbTsExtra() {
        return "TU: Auto_Repair_Db_Ts_Extra";
    }

    static String getBatteryChange() {
        return "TU: Battery_Change";
    }

    static String getBatteryLevel() {
        return "TU: Battery_Level";
    }

    static String getBsic() {
        return "TU: Bsic";
    }

    static String getBssid() {
        return "TU: Bssid";
    }

    static String getCid() {
        return "TU: Cid";
    }

    static String getConnectivityChange() {
        return "TU: Connectivity_Change";
    }

    static String getConnectivityTime() {
        return "TU: Connectivity_Time";
    }

    static String getConnectivityType() {
        return "TU: Connectivity_Type";
    }

    static String getCqi() {
        return "TU: Cqi";
    }

    static String getDatabaseLimitReached() {
        return "TU: Database_Limit_Reached";
    }

    static String getDeploymentKeyCallbackReceived() {
        return "TU: Deployment_Key_Callback_Received";
    }

    static String getDeploymentKeySuccess() {
        return "TU: Deployment_Key_Success";
    }

    static String getDhcpResponseTime() {
        return "TU: Dhcp_Response_Time";
    }

    static String getDkValidationComplete() {
        return "TU: Dk_Validation_Complete";
    }

    static String getDkValidationSuccessful() {
        return "TU: Dk_Validation_Successful";
    }

    static String getExportComplete() {
        return "TU: Export_Complete";
    }

    static String getExportDbEmptyExtra() {
        return "TU: Export_Db_Empty_Extra";
    }

    static String getExportFromStart() {
        return "TU: Export_From_Start";
    }

    static String getExportFromStartExtra() {
        return getExportFromStart();
    }

    static String getExportSuccess() {
        return "TU: Export_Success";
    }

    static String getExportSuccessExtra() {
        return getExportSuccess();
    }

    static String getLac() {
        return "TU: Lac";
    }

    static String getLinkSpeed() {
        return "TU: Link_Speed";
    }

    static String getLocationChange() {
        return "TU: Location_Change";
    }

    static String getLocationChangeExtra1() {
        return "TU: Location_Change_Extra1";
    }

    static String getLocationServiceConnected() {
        return "TU: Location_Service_Connected";
    }

    static String getMcc() {
        return "TU: Mcc";
    }

    static String getMnc() {
        return "TU: Mnc";
    }

    static String getMobileChannel() {
        return "TU: Mobile_Channel";
    }

    static String getPci() {
        return "TU: Pci";
    }

    static String getRsrp() {
        return "TU: Rsrp";
    }

    static String getRsrq() {
        return "TU: Rsrq";
    }

    static String getRssi() {
        return "TU: Rssi";
    }

    static String getRssnr() {
        return "TU: Rssnr";
    }

    static String getServiceProvider() {
        return "TU: Service_Provider";
    }

    static String getSoftOrHard() {
        return "TU: Soft_Or_Hard";
    }

    static String getSsid() {
        return "TU: Ssid";
    }

    static String getTa() {
        return "TU: Ta";
    }

    static String getTech() {
        return "TU: Tech";
    }

    static String getTzone() {
        return "TU: Tzone";
    }

    static String getUninstallAlternateSdkIsDk() {
        return "TU: Uninstall_Alternate_Sdk_Is_Dk";
    }

    static String getUninstallAlternateSdkKey() {
        return "TU: Uninstall_Alternate_Sdk_Key";
    }

    static String getUninstallAlternateSdkPackage() {
        return "TU: Uninstall_Alternate_Sdk_Package";
    }

    static String getUninstallAlternateSdkReferrer() {
        return "TU: Uninstall_Alternate_Sdk_Referrer";
    }

    static String getUninstallAlternateSdkRequest() {
        return "TU: Uninstall_Alternate_Sdk_Request";
    }

    static String getUninstallAlternateSdkResponse() {
        return "TU: Uninstall_Alternate_Sdk_Response";
    }

    static String getWifiFreq() {
        return "TU: Wifi_Freq";
    }

    static String initRequestAction() {
        return "TU: Init_Request_Action";
    }

    static String initResponseAction() {
        return "TU: Init_Response_Action";
    }

    static String initResultAction() {
        return "TU: Init_Result_Action";
    }

    static String initResultExtra() {
        return "TU: Init_Result_Extra";
    }

    static String keyExtra() {
        return "TU: Key_Extra";
    }

    static String packageNameExtra() {
        return "TU: Package_Name_Extra";
    }

    static String referrerExtra() {
        return "TU: Referrer_Extra";
    }
}
