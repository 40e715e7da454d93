/*
 * Implements a generic doubly linked list that stores only its head. The tail, the size and any
 * index are found by walking next links, so last, count, node and each append cost a walk. Inserts
 * and removals relink previous and next on the neighbours, and the splicing insert reuses the
 * other list's nodes instead of copying them.
 */
package com.torsabex.quanticpos.model

class MPLinkedList <T>{

    class MPLinkedListNode<T>(var value: T){
        var next: MPLinkedListNode<T>?=null
        var previous: MPLinkedListNode<T>?=null
    }

    var head: MPLinkedListNode<T>? = null
    val isEmpty get() = head == null

    val last: MPLinkedListNode<T>?
        get(){
            if (head == null) return null
            var node = head
            var next = node?.next
            while (next != null){
                node = next
                next = node!!.next
            }
            return node
        }

    val count: Int
        get() : Int {
            if(head==null) return 0
            var count = 1
            var next = head?.next
            while (next != null) {
                next = next.next
                count++
            }
            return count
        }

    fun subscript(index: Int): T {
        return node(index).value
    }

    fun node(index: Int): MPLinkedListNode<T> {
        // Index 0 needs a non-empty list; for index k the walk starts at head.next and advances
        // k-1 more times, so index 2 lands on the third node, and an index past the end ends in a
        // NullPointerException.
        if(index==0) return head!!
        var node = head?.next
        for(i in 1 until index) {
            node = node?.next
            if(node==null){
                return node ?: node!!
           }
        }
        return node!!
    }


    fun append(value: T){
        val newNode = MPLinkedListNode(value)
        append(newNode)
    }

    fun append(node: MPLinkedListNode<T>){
        // last is recomputed on every read, so this walks the list twice to reach the tail.
        if (last != null) {
            node.previous = last
            last!!.next = node
        } else {
            head = node
        }
    }

    fun append(list: MPLinkedList<T>){
        var tempHead = list.head
        while (tempHead != null) {
            val value = tempHead.value
            append(value)
            tempHead = tempHead.next
        }
    }

    fun insert(value: T, index: Int) {
        val newNode = MPLinkedListNode(value)
        insert(newNode, index)
    }

    fun insert(newNode: MPLinkedListNode<T>, index: Int) {
        //0..1...2...3
        //A->B->C-D
        //append(E, atIndex: 2)
        //A->B->E->C->D

        if (index == 0) {
            newNode.next = head
            head?.previous = newNode
            head = newNode
        } else {
            //case 2  newNode = E, index=3, prev= C, next = D
            val prev = node(index - 1) //C
            // When index equals count, prev is the tail and next is null, so the node is appended:
            // with A->B->C and index 3, prev is C.
            val next = prev.next //D
            newNode.previous = prev //A->B->C->E
            newNode.next = next// E->D
            next?.previous = newNode //E<->D
            prev.next = newNode //C<->E
        }
    }

    fun insert(list: MPLinkedList<T>, index: Int){
        if (list.isEmpty) return
        if (index == 0) {
            head?.previous = list.last
            list.last?.next = head
            head = list.head
        } else {
            val prev = node(index - 1)
            val next = prev.next
            // The other list's nodes are linked in directly, so both lists then share them and
            // later changes through either list affect the other.
            prev.next = list.head
            list.head?.previous = prev
            next?.previous = list.last
            list.last?.next = next
        }
    }

    fun removeAll(){
        head = null
    }

    fun remove(node: MPLinkedListNode<T>): T {
       val prev =node.previous
       val next = node.next

       // A node with no previous is taken to be the head, so the node must belong to this list or
       // this head is overwritten.
       if (prev != null) {
           prev.next = next
       }
       else
           head = next
       next?.previous = prev

       node.previous = null
       node.next = null

       return node.value
    }

    fun removeLast(): T {
        val last = last
        return remove(last!!)
    }

    fun first():T{
        return node(0).value
    }

    fun remove(index: Int): T{
        val node = node(index)
        return remove(node)
    }
    inline fun <reified T> toArray():Array<T?>{
        // On an empty list count is 0, so an empty array comes back; otherwise each value is cast
        // to the function's own reified T, not the list's.
        if (head == null) return arrayOfNulls<T>(count)
        val node = head
        var next= head!!.next
        val array = arrayListOf<T?>(node?.value as T?)
        while (next != null) {
            array.add(next.value as T?)
            next = next.next
        }
        return array.toTypedArray()
    }
}
