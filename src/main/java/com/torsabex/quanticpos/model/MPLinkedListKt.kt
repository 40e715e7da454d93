/*
 * Adds text, map and filter helpers to MPLinkedList; each walks from head along next, and map and
 * filter append into a new list without relinking the source's nodes.
 */
@file:JvmName("MPLinkedListKt")

package com.torsabex.quanticpos.model

fun <T> MPLinkedList<T>.description() :String {
    var node = head
    var string = "["
     while (node != null) {
        string += node.value
        // A separator is added only when another node follows, so values 1 and 2 give "[1, 2]" and
        // an empty list gives "[]".
        node.next?.let {
            string += ", "
        }
        node = node.next
    }
    return "$string]"
}

fun <T, R> MPLinkedList<T>.map(transform: (T) -> R): MPLinkedList<R> {
    val result = MPLinkedList<R>()
    var node = head
    while (node != null){
        result.append(transform(node.value))
        node = node?.next
    }

    return result
}

fun <T> MPLinkedList<T>.filter(predicate: (T) -> Boolean): MPLinkedList<T>  {
    val result = MPLinkedList<T>()
    var node = head
    while(node != null){
        if(predicate(node.value)){
            result.append(node.value)
        }
        node = node.next
    }
    return result
}
