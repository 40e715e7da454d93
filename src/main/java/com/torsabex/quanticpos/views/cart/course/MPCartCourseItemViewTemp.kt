/*
 * Declares an empty class with no members, constructors or behaviour.
 */
package com.torsabex.quanticpos.views.cart.course

class MPCartCourseItemViewTemp
