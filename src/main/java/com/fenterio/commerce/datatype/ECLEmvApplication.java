package com.fenterio.commerce.datatype;

public class ECLEmvApplication {
}
