package io.renbeza.client.meta.cache

/** The cache a dispatcher is given; nothing reads it yet. */
class Cache
