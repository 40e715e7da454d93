package com.torsabex.mirefen.valorsdk;

public final class R {

  private R() {}
}
