package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLCurrencyCode;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A history search (QUERY). The gateway answers with a txnlist holding one txn element for each
 * transaction found; an error answer is a single txn with an error code.
 */
class SearchRequest extends ConvergeTransactionRequest {
    public String ssl_txn_id;

    private final ECLTransactionSearchCriteriaInterface criteria;
    private final List<ConvergeEmvResponse> results = new ArrayList<>();

    SearchRequest(ECLTerminalConfiguration terminalConfiguration, MerchantSession session,
            ECLTransactionSearchCriteriaInterface criteria, ECLCurrencyCode currencyCode) {
        super(terminalConfiguration, session, ConvergeTransactionType.QUERY, currencyCode, null);
        this.criteria = criteria;
        this.ssl_txn_id = criteria.getTransactionIdentifier();
    }

    ECLTransactionSearchCriteriaInterface getCriteria() {
        return criteria;
    }

    List<ConvergeEmvResponse> getResults() {
        return results;
    }

    @Override
    public void processResponse(InputStream input) throws IOException {
        results.clear();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(false);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(input, null);
            ConvergeEmvResponse current = null;
            String field = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    if ("txn".equals(parser.getName())) {
                        current = new ConvergeEmvResponse();
                    } else if (current != null) {
                        field = parser.getName();
                    }
                } else if (event == XmlPullParser.TEXT && current != null && field != null) {
                    current.setValueForProperty(field, parser.getText());
                } else if (event == XmlPullParser.END_TAG) {
                    if ("txn".equals(parser.getName()) && current != null) {
                        ECCError error = current.checkForErrorCode();
                        if (error != null) {
                            failed(error);
                        } else {
                            results.add(current);
                        }
                        current = null;
                    }
                    field = null;
                }
            }
        } catch (XmlPullParserException e) {
            throw new IOException("xml parser exception", e);
        }
    }
}
