package com.torsabex.quanticpos.utils

import androidx.core.content.FileProvider

/**
 * Inherits all FileProvider behaviour unchanged and adds no members.
 */
class GenericFileProvider : FileProvider()
