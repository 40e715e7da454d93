package com.bellera.app.top.business.models.batch_local;

import java.io.Serializable;

/**
 * A summary line of a locally kept batch.
 */
public class BatchSummary implements Serializable {
}
