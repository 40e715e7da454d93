package orion.acquila.libra.support;

import static org.junit.Assert.assertEquals;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// A kernel packet cut short after its checksum, and a transaction history stored and read back.
@RunWith(RobolectricTestRunner.class)
public class SecureDataCodecTest {
    @Test
    public void packetWithoutItsEndMarkerParsesEmpty() {
        byte[] packet = {2, 0, 3, 3, 0, 0x7f, 0x12, 0x34};

        assertEquals(0, SecureDataCodec.parse(packet).getLength());
    }

    @Test
    public void transactionHistoryReadsBackAsStored() throws Exception {
        SecureDataCodec codec = new SecureDataCodec(ApplicationProvider.getApplicationContext());
        // No Android key store here: the codec's key pair is left out, each field passed through as is.
        codec.core = new KeyStoreManager2(ApplicationProvider.getApplicationContext()) {
            @Override
            public byte[] encrypt(byte[] data) {
                return data;
            }

            @Override
            public byte[] decrypt(byte[] data) {
                return data;
            }
        };
        TransactionInfo3 stored = new TransactionInfo3("000123", "T1000001", "M2000002", "260801", "101500");

        TransactionInfo3 read = codec.unwrapTransactionHistory(codec.wrapTransactionHistory(stored));

        assertEquals(stored.getSequenceCounter(), read.getSequenceCounter());
        assertEquals(stored.getTerminalId(), read.getTerminalId());
        assertEquals(stored.getMerchantId(), read.getMerchantId());
        assertEquals(stored.getTransactionDate(), read.getTransactionDate());
        assertEquals(stored.getTransactionTime(), read.getTransactionTime());
    }
}
