package orion.acquila.libra.support;

import com.pelriren.softpos.model.entity.CardAppInfo;
import com.squareup.moshi.Json;

import java.util.List;

public class EmvProfile {

    @Json(name = "rdolClear")
    private KernelInfo2 rdolClear;
    @Json(name = "acquirerPrivateTLV")
    private KernelConfig2 acquirerPrivateTLV;
    @Json(name = "online")
    private List<KernelConfig6> online = null;
    @Json(name = "terminal")
    private List<TerminalConfig2> terminal = null;
    @Json(name = "card")
    private List<CardRangeConfig> card = null;
    @Json(name = "emvApp")
    private List<KernelConfig5> emvApp = null;
    @Json(name = "keyTable")
    private List<CapkRecord> keyTable = null;
    @Json(name = "issuer")
    private List<KernelIssuerConfig> issuer = null;
    @Json(name = "icc")
    private List<IccConfig> icc = null;
    @Json(name = "acquirer")
    private List<KernelConfig> acquirer = null;
    @Json(name = "EntryPoint")
    private List<TransactionParams> entryPoint = null;
    @Json(name = "AppList")
    private List<CountedRecord> appList = null;
    @Json(name = "RevocationList")
    private List<KernelFormatHolder2> revocationList = null;
    @Json(name = "caKeyTable")
    private List<CaKeyEntry> caKeyTable = null;
    @Json(name = "L2Manager")
    private List<KernelConfig4> l2Manager = null;
    @Json(name = "ConfigEp")
    private List<KernelSettings> configEp = null;
    @Json(name = "EntryPointDRL")
    private List<KernelInfo> entryPointDRL = null;
    @Json(name = "CardAppInfo")
    private List<CardAppInfo> cardAppInfo = null;
    @Json(name = "poi")
    private List<KernelFormatHolder> poi = null;
    @Json(name = "blacklist")
    private List<KernelFile> blackList = null;

    // Reads or writes a field selected by the tag modulo a runtime-derived divisor.
    private Object dispatch(int tag, Object... args) {
        switch (tag % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            case 1: return this.acquirer;
            case 2: return this.acquirerPrivateTLV;
            case 3: return this.appList;
            case 4: return this.appList;
            case 5: return this.blackList;
            case 6: return this.caKeyTable;
            case 7: return this.card;
            case 8: return this.cardAppInfo;
            case 9: return this.configEp;
            case 10: return this.emvApp;
            case 11: return this.entryPoint;
            case 12: return this.entryPointDRL;
            case 13: return this.icc;
            case 14: return this.issuer;
            case 15: return this.keyTable;
            case 16: return this.l2Manager;
            case 17: return this.online;
            case 18: return this.poi;
            case 19: return this.rdolClear;
            case 20: return this.revocationList;
            case 21: return this.terminal;
            case 22: this.acquirer = (List<KernelConfig>) args[0]; return null;
            case 23: this.acquirerPrivateTLV = (KernelConfig2) args[0]; return null;
            case 24: this.appList = (List<CountedRecord>) args[0]; return null;
            case 25: this.appList = (List<CountedRecord>) args[0]; return null;
            case 26: this.blackList = (List<KernelFile>) args[0]; return null;
            case 27: this.caKeyTable = (List<CaKeyEntry>) args[0]; return null;
            case 28: this.card = (List<CardRangeConfig>) args[0]; return null;
            case 29: this.cardAppInfo = (List<CardAppInfo>) args[0]; return null;
            case 30: this.configEp = (List<KernelSettings>) args[0]; return null;
            case 31: this.emvApp = (List<KernelConfig5>) args[0]; return null;
            case 32: this.entryPoint = (List<TransactionParams>) args[0]; return null;
            case 33: this.entryPointDRL = (List<KernelInfo>) args[0]; return null;
            case 34: this.icc = (List<IccConfig>) args[0]; return null;
            case 35: this.issuer = (List<KernelIssuerConfig>) args[0]; return null;
            case 36: this.keyTable = (List<CapkRecord>) args[0]; return null;
            case 37: this.l2Manager = (List<KernelConfig4>) args[0]; return null;
            case 38: this.online = (List<KernelConfig6>) args[0]; return null;
            case 39: this.poi = (List<KernelFormatHolder>) args[0]; return null;
            case 40: this.rdolClear = (KernelInfo2) args[0]; return null;
            case 41: this.revocationList = (List<KernelFormatHolder2>) args[0]; return null;
            case 42: this.terminal = (List<TerminalConfig2>) args[0]; return null;
            default: return null;
        }
    }

    public Object invoke(int tag, Object... args) { return dispatch(tag, args); }

    public List<KernelConfig5> getEmvApp() {
        return (List<KernelConfig5>) dispatch(115724);
    }

    public void setAcquirerPrivateTLV(KernelConfig2 acquirerPrivateTLV) {
        dispatch(75114, acquirerPrivateTLV);
    }

    public void setEntryPointDRL(List<KernelInfo> entryPointDRL) {
        dispatch(28346, entryPointDRL);
    }

    public void setCaKeyTable(List<CaKeyEntry> caKeyTable) {
        dispatch(29571, caKeyTable);
    }

    public void setEntryPoint(List<TransactionParams> entryPoint) {
        dispatch(110822, entryPoint);
    }

    public void setCardAppInfo(List<CardAppInfo> cardAppInfo) {
        dispatch(121898, cardAppInfo);
    }

    public void setBlackList(List<KernelFile> blackList) {
        dispatch(112047, blackList);
    }

    public void setTerminal(List<TerminalConfig2> terminal) {
        dispatch(86212, terminal);
    }

    public void setEmvApp(List<KernelConfig5> emvApp) {
        dispatch(4955, emvApp);
    }

    public List<KernelFormatHolder> getPoi() {
        return (List<KernelFormatHolder>) dispatch(109577);
    }

    public List<TransactionParams> getEntryPoint() {
        return (List<TransactionParams>) dispatch(64023);
    }

    public void setAcquirer(List<KernelConfig> acquirer) {
        dispatch(94809, acquirer);
    }

    public List<KernelConfig4> getL2Manager() {
        return (List<KernelConfig4>) dispatch(17250);
    }

    public void setL2Manager(List<KernelConfig4> l2Manager) {
        dispatch(100979, l2Manager);
    }

    public List<CountedRecord> getAppList() {
        return (List<CountedRecord>) dispatch(88636);
    }

    public void setPoi(List<KernelFormatHolder> poi) {
        dispatch(39, poi);
    }

    public void setIcc(List<IccConfig> icc) {
        dispatch(44350, icc);
    }

    public List<KernelSettings> getConfigEp() {
        return (List<KernelSettings>) dispatch(36939);
    }

    public List<KernelFormatHolder2> getRevocationList() {
        return (List<KernelFormatHolder2>) dispatch(24640);
    }

    public List<KernelIssuerConfig> getIssuer() {
        return (List<KernelIssuerConfig>) dispatch(97263);
    }

    public KernelConfig2 getAcquirerPrivateTLV() {
        return (KernelConfig2) dispatch(67707);
    }

    public List<TerminalConfig2> getTerminal() {
        return (List<TerminalConfig2>) dispatch(118197);
    }

    public void setConfigEp(List<KernelSettings> configEp) {
        dispatch(20957, configEp);
    }

    public void setAppList(List<CountedRecord> applicationList) {
        dispatch(22183, applicationList);
    }

    public void setKeyTable(List<CapkRecord> keyTable) {
        dispatch(110826, keyTable);
    }

    public List<CapkRecord> getKeyTable() {
        return (List<CapkRecord>) dispatch(27097);
    }

    public List<CardAppInfo> getCardAppInfo() {
        return (List<CardAppInfo>) dispatch(109567);
    }

    public void setCard(List<CardRangeConfig> card) {
        dispatch(49268, card);
    }

    public List<IccConfig> getIcc() {
        return (List<IccConfig>) dispatch(25864);
    }

    public List<KernelConfig6> getOnline() {
        return (List<KernelConfig6>) dispatch(62798);
    }

    public List<KernelInfo> getEntryPointDRL() {
        return (List<KernelInfo>) dispatch(59100);
    }

    public List<CountedRecord> getApplicationList() {
        return (List<CountedRecord>) dispatch(72632);
    }

    public void setOnline(List<KernelConfig6> online) {
        dispatch(102211, online);
    }

    public void setApplicationList(List<CountedRecord> applicationList) {
        dispatch(70191, applicationList);
    }

    public void setRdolClear(KernelInfo2 rdolClear) {
        dispatch(16043, rdolClear);
    }

    public List<KernelFile> getBlackList() {
        return (List<KernelFile>) dispatch(51707);
    }

    public void setRevocationList(List<KernelFormatHolder2> revocationList) {
        dispatch(9889, revocationList);
    }

    public List<KernelConfig> getAcquirer() {
        return (List<KernelConfig>) dispatch(91095);
    }

    public void setIssuer(List<KernelIssuerConfig> issuer) {
        dispatch(76357, issuer);
    }

    public List<CardRangeConfig> getCard() {
        return (List<CardRangeConfig>) dispatch(118183);
    }

    public KernelInfo2 getRdolClear() {
        return (KernelInfo2) dispatch(94806);
    }

    public List<CaKeyEntry> getCaKeyTable() {
        return (List<CaKeyEntry>) dispatch(48015);
    }


}
