// Stand-in for ML Kit's shrunk log event (P1.f_2): the built event and whether it is the detector's creation.
package P1

class f_2(val builder: C.c_2, val isCreate: Int)
