package orion.acquila.libra.support;

import com.pelriren.softpos.model.App2AppConfigurations;
import com.pelriren.softpos.model.MenuOptions;
import com.pelriren.softpos.model.ReceiptOptions;
import com.pelriren.softpos.model.TipOptions;
import com.google.gson.Gson;

public class PosConfiguration {

    public int terminalType;
    public String receiptOptionsJson;
    public String tipOptionsJson;
    public String menuOptionsJson;
    public String app2AppJson;
    public Integer receiptButtonsPermission;
    public Integer paymentOptionsFlag;

    public PosConfiguration() {

    }
    public PosConfiguration(ReceiptOptions receiptOptions, TipOptions tipOptions, MenuOptions menuOptions, App2AppConfigurations app2AppConfigurations,
                            Integer receiptButtonsPermission, Integer paymentOptionsFlag) {
        Gson gson = new Gson();
        this.receiptOptionsJson = gson.toJson(receiptOptions);
        this.tipOptionsJson = gson.toJson(tipOptions);
        this.menuOptionsJson = gson.toJson(menuOptions);
        this.app2AppJson = gson.toJson(app2AppConfigurations);
        this.receiptButtonsPermission = receiptButtonsPermission;
        this.paymentOptionsFlag = paymentOptionsFlag;
    }

    public static Object resolveSession(int selector, Object... args) {
        if (selector % (PcgRandom.nextInt() ^ 0xeaea77f8) != 19) return null;
        CommandBuffer response = (orion.acquila.libra.support.CommandBuffer) args[0];
        ((Short) args[1]).shortValue();
        ExchangeStatus status = ExchangeStatus.DONE;
        byte[] buffer = new byte[(int)((int) 8.0)];
        CommandBuffer request = new CommandBuffer();
        byte lengthByte = AppProfileLoader.toByte(response.getLength() + 8);
        int length = response.getLength();
        byte[] options = {
        lengthByte,
        VersionCheckTask.toByte((length & 8) + (8 | length)),};
        request.setCommand(KeyAlgorithm.REQUEST_COMMAND);
        request.setOptions(MessageTypes.REQUEST);
        request.setBuffer((byte[])options);
        request.setLength(2);
        JsonSettingsStore.buildPacket(request);
        if (ExchangeStatus.PENDING == status) {
            status = ExchangeStatus.DONE;
            CommandBuffer result = SecureDataCodec.parse(buffer);
            if (result.getLength() == 0) status = ExchangeStatus.FAILED;
            else if (KeyAlgorithm.RETRY_COMMAND == result.getCommand()) {
                JsonSettingsStore.buildPacket(response);
                status = ExchangeStatus.DONE;
            } else if (KeyAlgorithm.ERROR_COMMAND == result.getCommand()) {
                status = ExchangeStatus.FAILED;
            }
        }
        return status;
    }


    private Object accessField(int selector, Object... args) {
        switch (selector % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            default: return null;
            case 1: return this.app2AppJson;
            case 2: return this.terminalType;
            case 3: return this.menuOptionsJson;
            case 4: return this.paymentOptionsFlag;
            case 5: return this.receiptButtonsPermission;
            case 6: return this.receiptOptionsJson;
            case 7: return this.tipOptionsJson;
            case 8: this.app2AppJson = (String) args[0]; return null;
            case 9: this.terminalType = (Integer) args[0]; return null;
            case 10: this.menuOptionsJson = (String) args[0]; return null;
            case 11: this.paymentOptionsFlag = ((Integer) args[0]).intValue(); return null;
            case 12: this.paymentOptionsFlag = (Integer) args[0]; return null;
            case 13: this.receiptButtonsPermission = ((Integer) args[0]).intValue(); return null;
            case 14: this.receiptButtonsPermission = (Integer) args[0]; return null;
            case 15: this.receiptOptionsJson = (String) args[0]; return null;
            case 16: this.tipOptionsJson = (String) args[0]; return null;
        }
    }

    public static ExchangeStatus resolveStatus(CommandBuffer response, short sessionId) {
        return (ExchangeStatus) resolveSession(107116, response, sessionId);

    }
    public String getApp2AppJson() {
        return (String) accessField(2468);

    }
    public void setApp2AppJson(String app2AppConfigurations) {
        accessField(82485, app2AppConfigurations);

    }
    public Integer getPaymentOptionsFlag() {
        return (Integer) accessField(105870);

    }
    public void setReceiptButtonsPermission(Integer receiptButtonsPermission) {
        accessField(52947, receiptButtonsPermission);

    }
    public void setReceiptButtonsPermissionValue(int receiptButtonsPermission) {
        accessField(64025, receiptButtonsPermission);

    }
    public void setPaymentOptionsFlagValue(int paymentOptionsFlag) {
        accessField(2473, paymentOptionsFlag);

    }
    public int getReceiptButtonsPermissionValue() {
        return (Integer) accessField(57859);

    }
    public void setTipOptionsJson(String tipOptions) {
        accessField(41870, tipOptions);

    }
    public String getReceiptOptionsJson() {
        return (String) accessField(68939);

    }
    public String getMenuOptionsJson() {
        return (String) accessField(105873);

    }
    public Object dispatchCall(int selector, Object... args) {
        return accessField(selector, args);
    }

    public void setTerminalType(int id) {
        accessField(104644, id);

    }
    public String getTipOptionsJson() {
        return (String) accessField(68937);

    }
    public void setPaymentOptionsFlag(Integer paymentOptionsFlag) {
        accessField(73872, paymentOptionsFlag);

    }
    public Integer getReceiptButtonsPermission() {
        return (Integer) accessField(23394);

    }
    public void setReceiptOptionsJson(String receiptOptions) {
        accessField(115729, receiptOptions);

    }
    public void setMenuOptionsJson(String menuOptions) {
        accessField(55405, menuOptions);

    }


}
