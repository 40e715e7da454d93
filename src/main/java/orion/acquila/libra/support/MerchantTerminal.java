package orion.acquila.libra.support;

import com.squareup.moshi.Json;

public class MerchantTerminal {
    @Json(name = "terminalId")
    private String terminalId;

    public static byte[] buildMessage(short controlCode){
        return (byte[])dispatchStatic(94793,controlCode);
    }

    public static Object dispatchStatic(int paramInt, Object... paramVarArgs) {
        short s2;
        byte[] arrayOfByte;
        CommandBuffer commandBuffer1;
        CommandBuffer commandBuffer2;
        int i = PcgRandom.nextInt();
        int j = i ^ 0xEAEA77F8;
        switch (paramInt % j) {
            default:
                return null;
            case 7:
                arrayOfByte = (byte[])paramVarArgs[0];
                commandBuffer1 = (CommandBuffer)paramVarArgs[1];
                commandBuffer2 = SecureDataCodec.parse(arrayOfByte);
                if (commandBuffer2.getLength() != 0 && KeyAlgorithm.EXPECTED_COMMAND == commandBuffer2.getCommand())
                    return JsonSettingsStore.buildPacket(commandBuffer1);
                return null;
            case 6:
                break;
        }
        s2 = ((Short)paramVarArgs[0]).shortValue();
        commandBuffer1 = new CommandBuffer();
        short s1 = (short) ((s2|8)+(s2&8));
        s2 = s1;
        byte b2 = AppProfileLoader.toByte(s2);
        byte b3 = VersionCheckTask.toByte(s2);
        byte[] arrayOfByte2 = new byte[] { b2, b3 };
        commandBuffer1.setCommand(KeyAlgorithm.REQUEST_COMMAND);
        commandBuffer1.setOptions(MessageTypes.STANDARD_OPTIONS);
        commandBuffer1.setBuffer(arrayOfByte2);
        commandBuffer1.setLength(2);
        return JsonSettingsStore.buildPacket(commandBuffer1);
    }

    public static byte[] unwrapMessage(byte[] paramArrayOfByte, CommandBuffer paramCommandBuffer) {
        return (byte[])dispatchStatic(92332, new Object[] { paramArrayOfByte, paramCommandBuffer });
    }

    public void setTerminalId(String paramString) { accessFields(28317, new Object[] { paramString }); }

    public void setMerchantId(String paramString) { accessFields(41857, new Object[] { paramString }); }

    public String getMerchantId() { return (String)accessFields(105867, new Object[0]); }

    public Object dispatch(int paramInt, Object... paramVarArgs) {
        return accessFields(paramInt, paramVarArgs);
    }

    public String getTerminalId() { return (String)accessFields(93558, new Object[0]); }

    private Object accessFields(int paramInt, Object... paramVarArgs) {
        int i = PcgRandom.nextInt();
        int j = i ^ 0xEAEA77F8;
        switch (paramInt % j) {
            default:
                return null;
            case 1:
                return merchantId;
            case 2:
                return terminalId;
            case 3:
                merchantId = (String)paramVarArgs[0];
                return null;
            case 4:
                terminalId = (String)paramVarArgs[0];
                return null;
        }
    }

    @Json(name = "merchantId")
    private String merchantId;


}
