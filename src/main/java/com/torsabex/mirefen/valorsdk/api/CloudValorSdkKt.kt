package com.torsabex.mirefen.valorsdk.api
