package com.pelriren.softpos.interfaces;

import com.pelriren.softpos.results.SoftPosError;

import orion.acquila.libra.support.Certificates;

/**
 * Certificate bilgilerini alabilmek için oluşturulan interface
 */

public interface CertificateListener {
    /**
     * İşlem başarılı olursa çalışacak fonksiyon
     *
     * @param certificates {@link Certificates}
     */
    void onCertificateUpdate(Certificates certificates);

    /**
     * İşlem sırasında hata olursa çalışacak fonksiyon
     *
     * @param error {@link SoftPosError}
     */
    void onCertificateError(SoftPosError error);
}
