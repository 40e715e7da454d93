package com.torsabex.quanticpos.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The print queues' linked list: a list of jobs put into another keeps both its order and its links. */
@RunWith(RobolectricTestRunner::class)
class MPLinkedListTest {

    private fun listOf(vararg values: String) = MPLinkedList<String>().apply { values.forEach { append(it) } }

    @Test
    fun aFilledListIsNotEmptyAndGoesInWhole() {
        val jobs = listOf("x", "y")
        assertFalse(jobs.isEmpty)

        val queue = listOf("a", "b")
        queue.insert(jobs, 1)
        assertEquals("[a, x, y, b]", queue.description())

        queue.removeAll()
        assertTrue(queue.isEmpty)
    }

    @Test
    fun aListPutInLinksBackToTheNodesAroundIt() {
        val front = listOf("a", "b")
        front.insert(listOf("x", "y"), 0)
        assertEquals("y", front.node(2).previous?.value)
        front.remove(front.node(2))
        assertEquals("[x, y, b]", front.description())

        val middle = listOf("a", "b")
        middle.insert(listOf("x", "y"), 1)
        assertEquals("y", middle.node(3).previous?.value)
        middle.remove(middle.node(3))
        assertEquals("[a, x, y]", middle.description())
    }
}
