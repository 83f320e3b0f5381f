package com.pritavex.sdk.framework;

import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.TelephonyManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

//Note here that "SimConfig" is used to obtain the MnC and MCc FOR the home network.
//The information retrieved in this class. and other Android internal methods are the same,
//with the only difference that this is slot-specific.

class SimConfig {

    private static final String TAG = "TU_SIM_Config";

    // The order is important, as the first entry that returns a non-empty
    // value is used.
    private static final String NUMERIC_METHOD_NAMES[] = {"getSimOperatorNumericForPhone", "getSimOperator", "getSimOperatorNumeric"};
    /**
     * Same rule as above: the first name that returns a non-empty value wins.
     */
    private static final String NAME_METHOD_NAMES[] = {"getSimOperatorNameForPhone", "getSimOperatorNameForSubscription"};

    /**
     * Until loaded, mcc and mnc hold the half not-set value and the IDs hold -1; failed lookups
     * store the full not-set value instead, which tells "never loaded" apart from "lookup failed".
     */
    private int slotIndex = -1;
    private int mcc = TUException.getHalfNotSetValue();
    private int mnc = TUException.getHalfNotSetValue();
    private String carrierName = String.valueOf(TUException.getHalfNotSetValue());
    private int subscriptionId = -1;
    private boolean fromSubscriptionApi = false;


    /**
     * Default Constructor
     */
    protected SimConfig() {

    }

    /**
     * Reads the device-wide SIM values and reports them as slot 0.
     */
    protected SimConfig(Context newContext)
    {

            int[] mccMnc = ConnectionInformation.getSimMccMnc(newContext);
            this.mcc = mccMnc[0];
            this.mnc = mccMnc[1];
            this.carrierName = ConnectionInformation.getSimOperatorName(newContext);
            this.slotIndex = 0;
    }


    /**
     *
     * @param telephonyManager
     * @param subscriptionInfo
     * @param slotID
     */
    protected SimConfig(TelephonyManager telephonyManager, List<?> subscriptionInfo, int slotID) {
        // slotID is used as a position in the list, but slotIndex is taken from the entry, so the
        // two may differ.
        if (Build.VERSION.SDK_INT >= 22 && subscriptionInfo != null && subscriptionInfo.size() > slotID) {
            try{
                this.mcc = ((SubscriptionInfo) subscriptionInfo.get(slotID)).getMcc();
                this.mnc = ((SubscriptionInfo) subscriptionInfo.get(slotID)).getMnc();
                // A null display name becomes the text "null".
                this.carrierName =  String.valueOf(((SubscriptionInfo) subscriptionInfo.get(slotID)).getDisplayName());
                this.subscriptionId = ((SubscriptionInfo) subscriptionInfo.get(slotID)).getSubscriptionId();
                this.slotIndex = ((SubscriptionInfo) subscriptionInfo.get(slotID)).getSimSlotIndex();
                this.fromSubscriptionApi = true;
            }catch (Exception ex2)
            {
                Logger.log(LogLevel.ERROR.minCode, TAG, "Error trying to retrieve SIM information from SlotID:" + slotID, ex2);
                // On failure subscriptionId stays -1 and fromSubscriptionApi stays false.
                this.mcc = TUException.getNotSetValue();
                this.mnc = TUException.getNotSetValue();
                this.carrierName =  String.valueOf(TUException.getNotSetValue());
                this.slotIndex = slotID;
            }
        } else {
            this.slotIndex = slotID;
            this.loadOperator(telephonyManager, slotID);
            this.carrierName = this.loadOperatorName(telephonyManager, slotID);
        }
    }

    /*
    Accessors
     */

    protected int getSlotIndex() {
        return slotIndex;
    }


    protected int getMcc2() {
        return mcc;
    }


    protected int getMnc2() {
        return mnc;
    }

    protected String getCarrierName() {
        return carrierName;
    }

    protected int getSubscriptionId2() {
        return subscriptionId;
    }

    protected boolean isFromSubscriptionApi() {
        return fromSubscriptionApi;
    }


    @Override
    public String toString() {
        return  "SlotID: " + this.slotIndex +" SP: "+ this.carrierName+ " mcc|mnc: " +  this.mcc + "|"+this.mnc + " SubID: "+this.subscriptionId;
    }


    ///////////////////

    /**
     * Private method that uses reflection to get Network Carrier's MCC/MNC information.
     *
     * @param telephonyManager
     * @param slotId
     */
    private void loadOperator(TelephonyManager telephonyManager, int slotId)
    {

        try {
            String operator = null;
            for (String methodName : NUMERIC_METHOD_NAMES) {
                operator = callOperatorMethod(telephonyManager, methodName, slotId);
                if (operator != null && operator.length() > 0) {
                    break;
                }
            }
            // The first three digits are the MCC and the rest the MNC, e.g. "310260" gives 310 and
            // 260 and "23401" gives 234 and 1. Fewer than four characters gives not-set, and a
            // non-digit throws into the catch below.
            this.mcc = (operator != null && operator.length() > 3)? Integer.parseInt(operator.substring(0, 3)) : TUException.getNotSetValue();
            this.mnc = (operator != null && operator.length() > 3)? Integer.parseInt(operator.substring(3)) : TUException.getNotSetValue();
        } catch (Exception ex) {
           Logger.log(LogLevel.ERROR.minCode, TAG, "Error#1 while obtaining SIM config for Slot:" + slotId, ex);
            this.mcc = TUException.getNotSetValue();
            this.mnc = TUException.getNotSetValue();
        }
    }

    /**
     * Simple getOperator using reflection methods.
     *
     * @param telephonyManager
     * @return the operator name, or the not-set value
     */
    private String loadOperatorName(TelephonyManager telephonyManager, int slotId) {
        String subscriptionOperatorName;
        try {
            subscriptionOperatorName = null;
            for (String methodName : NAME_METHOD_NAMES) {
                subscriptionOperatorName = callOperatorMethod(telephonyManager, methodName, slotId);
                if (subscriptionOperatorName != null && subscriptionOperatorName.length() > 0) {
                    break;
                }
            }
            // Null and empty both become the not-set text.
            if (subscriptionOperatorName == null || subscriptionOperatorName.equals("")) {
                subscriptionOperatorName = String.valueOf(TUException.getNotSetValue());
            }
        } catch (Exception ex) {
            Logger.log(LogLevel.ERROR.minCode, TAG, "Error#2 while obtaining SIM config for Slot:" + slotId, ex);
            subscriptionOperatorName = String.valueOf(TUException.getNotSetValue());
        }
        return subscriptionOperatorName;
    }

    /**
     * Returns the resultant method as an integer using java reflection.
     *
     * @param clazz      Class declaring the method
     * @param methodName Name of the method
     * @param telephony object of the class to invoke
     * @return the result, or -1 on failure
     */
    protected static int invokeIntMethod(Class<?> clazz, String methodName, Object telephony) {
        // -1 is returned on any failure, including a result that is null or not an Integer, so a
        // real -1 cannot be told apart.
        int value = -1;
        try {
            Method method = clazz.getMethod(methodName);
            Object info = method.invoke(telephony);
            value = (Integer) info;
        } catch (NoSuchMethodException e) {
            Logger.log(LogLevel.WARNING.minCode, TAG, "NoSuchMethodException in " + methodName + " Reflection method.", e);
        } catch (IllegalAccessException e) {
            Logger.log(LogLevel.WARNING.minCode, TAG, "IllegalAccessException in " + methodName + " Reflection method.", e);
        } catch (InvocationTargetException e) {
            Logger.log(LogLevel.WARNING.minCode, TAG, "InvocationTargetException in " + methodName + " Reflection method.", e);
        } catch (Exception e) {
            Logger.log(LogLevel.WARNING.minCode, TAG, "Exception in " + methodName + " Reflection method.", e);
        }
        return value;
    }

    /**
     * Uses reflection to call a method of the TelephonyManager that takes the slot
     * index as its only int argument.
     *
     * @param telephonyManager
     * @param slotId
     * @param methodName
     */
    protected static String callOperatorMethod(
            TelephonyManager telephonyManager,
            String methodName,
            int slotId) {
        String methodFound = null;
        try {

            // Only public methods with exactly one int parameter match; same-named overloads with
            // other signatures are skipped. Null is returned if none match or the call fails.
            Class tmc = Class.forName(telephonyManager.getClass().getName());
            Method[] items = tmc.getMethods();
            for (Method method : items) {
                String name = method.getName();

                if (name.equals(methodName)) {
                    Class[] params = method.getParameterTypes();
                    if (params != null && params.length == 1) {
                        String typeName = params[0].getName();
                        if (typeName.equals("int")) {
                            methodFound = name;
                        }
                    }
                }
            }

        } catch (Exception e) {
            Logger.log(LogLevel.WARNING.minCode, TAG, "Error in reflection method getOutput.", e);
        }
        try {
            if (methodFound != null) {
                return invokeStringMethod(telephonyManager, methodFound, slotId);
            }
        } catch (Exception e) {
            Logger.log(LogLevel.WARNING.minCode, TAG, "Error in reflection method getOpByReflection.", e);
        }
        return null;
    }

    /**
     * Invokes the given method name. This will only work with a method that takes int as
     * an argument.
     *
     * @param telephony
     * @param predictedMethodName
     * @param slotID
     * @return the result as a string, or null
     * @throws Exception
     */
    protected static String invokeStringMethod(
            TelephonyManager telephony,
            String predictedMethodName,
            int slotID)
            throws Exception {
        String result = null;
        Class TMClass = Class.forName(telephony.getClass().getName());
        Class[] parameter = new Class[1];
        // Integer.TYPE is primitive int, so only the int overload resolves; getMethod throws
        // rather than returning null when it is missing.
        parameter[0] = Integer.TYPE;
        Method getSimID = TMClass.getMethod(predictedMethodName, parameter);
        Object[] obParameter = new Object[1];
        obParameter[0] = slotID;
        if (getSimID != null) {
            Object ob_phone = getSimID.invoke(telephony, obParameter);
            if (ob_phone != null) {
                result = ob_phone.toString();
            }
        }
        return result;
    }
}
