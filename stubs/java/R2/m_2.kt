// Stand-in for a shrunk marker interface (R2.m_2) that MultiDispatch implements; no member is called.
package R2

interface m_2
