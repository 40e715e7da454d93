package com.bellera.app.top.business.models.batch_local;

import java.io.Serializable;

/**
 * An alternative payment line of a locally kept batch.
 */
public class AlterPayments implements Serializable {
}
