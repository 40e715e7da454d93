/*
 * Turns input-finished and timeout-or-cancel callbacks into handleInput. handleInput picks a
 * branch from the remainder of the phase code: 770 or 843, and any other remainder does nothing.
 * Which branch each callback reaches depends on the generated divisor.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.constants.CardType;
import com.pelriren.softpos.interfaces.InternalInputListener;
import com.pelriren.softpos.outcome.CVMType;
import com.pelriren.softpos.results.PinResult;
import com.pelriren.softpos.results.TransactionResult;

public class TransactionInputListener implements InternalInputListener {
    final TransactionManager2 flow;

    TransactionInputListener(TransactionManager2 flow) {
        this.flow = flow;
    }

    @Override
    public void onInputCompleted() {
        handleInput(21697);
    }

    @Override
    public void onTimeoutOrCancelled() {
        handleInput(71010);
    }


    private Object handleInput(int phase, Object... args) {
        switch (phase % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
        default:{
            break;
        }
        // First passes false to access$62300. With no access$61100 value, it re-enters through
        // onTimeoutOrCancelled only when access$67600 is present and unfinished and access$65100
        // is set. Otherwise it forwards both values to access$66100.
        case 770 :{
            TransactionManager2.access$62300(this.flow, false);
            if (TransactionManager2.access$61100(this.flow)==null){
                if (TransactionManager2.access$67600(this.flow)!=null&&!TransactionManager2.access$67600(this.flow).isFinished()&&TransactionManager2.access$65100(this.flow)!=null){
                    // Re-entry computes a fresh remainder from onTimeoutOrCancelled's own code.
                    this.onTimeoutOrCancelled();
                }
            }
            else {
                // A case-insensitive Pagobancomat kernel id with access$61000 false skips the
                // forward call.
                if (TransactionManager2.access$67300(this.flow).getKernelId().equalsIgnoreCase(CardType.Pagobancomat.toString())&&!TransactionManager2.access$61000(this.flow)){
                    break;
                }
                TransactionManager2.access$66100(this.flow, TransactionManager2.access$61100(this.flow), TransactionManager2.access$63400(this.flow));
            }
            break;
        }
     case 843 :{
            // Builds a result marked EMV-accepted with online-PIN CVM and the flow's amount and
            // currency, then reports it to the flow's callback before SoftPosManager.
            TransactionResult result=new TransactionResult();
            result.setPinResult(new PinResult(TransactionManager2.access$52000(this.flow),TransactionManager2.access$63600(this.flow),TransactionManager2.access$65100(this.flow)));
            result.setWithPin(TransactionManager2.access$61200(this.flow));
            result.setEMVAccepted(true);
            result.setCvmType(CVMType.CVM_type_OnlinePin);
            result.setAmount(TransactionManager2.access$67700(this.flow));
            result.setCurrencyCode(TransactionManager2.access$64600(this.flow).getCode());
            TransactionManager2.access$63400(this.flow).onCompleted(result);
            SoftPosManager.getInstance().reportResult(result);
            break;
        }
        }
        return null;
    }

    public Object dispatch(int phase, Object... args) {
        return handleInput(phase, args);
    }
}
