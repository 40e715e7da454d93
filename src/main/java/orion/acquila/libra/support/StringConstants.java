/*
 * Builds string constants once, at class initialization, running the blocks in declaration order.
 * Each block first mixes values from seed and random sources into 16-bit keys. It then either
 * hands the literal and keys to a codec's decode, or walks the literal's code points with
 * CharCursor, letting IntCodec.select pick a codec per code point, adjusting each value by the
 * keys and its index, and collecting the results into an int array. The many bit patterns reduce
 * to plain arithmetic: (a & b) + (a | b) is a + b, (~a | ~b) & (a | b) and a & ~b | ~a & b are a ^
 * b, and the carry loops add.
 */
package orion.acquila.libra.support;

public class StringConstants {
	public static final String TYPE_NAME;
	public static final String CLASS_NAME_PREFIX;
	public static final String SHORT_NAME;
	public static final String DEFAULT_LABEL = "";
	public static final String METHOD_TAG;
	public static final String FIELD_TAG;
	public static final String RESOURCE_NAME;
	public static final String ENTRY_NAME;
	public static final String PROP_NAME;
	public static final String VALUE_NAME;
	public static final String KEY_NAME;
	public static final String FORMAT_NAME;
	public static final String TAG_NAME;
	public static final String PACKAGE_NAME;
	public static final String UNIT_NAME;

	// Each constant is decoded from an encoded literal with keys derived at runtime.
	static {
		{
			int k = MersenneRandom.nextInt();
			// 0x98d7fca6 is the complement of 0x67280359, so u is k ^ 0x98d7fca6.
			int u = 0x67280359 & k | ~k & 0x98d7fca6;
			int v = 0x8b650c32 ^ SeedGenerator.getSeedInt();
			int y = ScrambledRandom.nextInt2();
			short w = (short) ((~u | ~y) & (y | u));
			int z = ScrambledRandom.nextInt2();
			short x = (short) (v & ~z | ~v & z);
			// The array has room for 5 code points; a longer literal makes the store below throw
			// ArrayIndexOutOfBoundsException, and the same limit applies to every fixed-size array
			// in this class.
			int[] charCodes = new int[5]; CharCursor _c_ = new CharCursor("");
			int _m_ = 0;
			while (_c_.hasNext()) { int _ch_ = _c_.next();
				IntCodec _codec_ = IntCodec.select(_ch_);
				int _raw_ = _codec_.decrement(_ch_);
				// Per code point: raw - (w + index), then plus x, because (d & x) + (d | x) is d +
				// x.
				int _dec_ = _raw_ - (w + _m_);
				int _shifted_ = (_dec_ & x) + (_dec_ | x);
				// (_m_ | 1) + (_m_ & 1) is _m_ + 1, so the index advances by one.
				charCodes[_m_] = _codec_.increment(_shifted_); _m_ = (_m_ | 1) + (_m_ & 1);
			}
			TYPE_NAME = new String(charCodes, 0, _m_);
		}
		{
			int k = SeededRandom.getSeedInt();
			// The two masks are complements, so this is k ^ 0xd4022708.
			int u = (~k | 0x2bfdd8f7) & (0xd4022708 | k);
			short w = (short) (u ^ StringDecryptor.getSeedInt());
			int[] charCodes = new int[28]; CharCursor _c_ = new CharCursor("");
			int _m_ = 0;
			while (_c_.hasNext()) { int _ch_ = _c_.next();
				IntCodec _codec_ = IntCodec.select(_ch_);
				int _raw_ = _codec_.decrement(_ch_);
				int _dec_ = w + w;
				// Adds up to raw + 3w + index; the loop after the store is a carry-propagating
				// increment of _m_.
				int _shifted_ = (_dec_ & w) + (_dec_ | w) + _m_ + _raw_;
				charCodes[_m_] = _codec_.increment(_shifted_); int _c = 1, _n; while (_c != 0) { _n = _m_ ^ _c; _c = (_m_ & _c) << 1; _m_ = _n; }
			}
			CLASS_NAME_PREFIX = new String(charCodes, 0, _m_);
		}
		{
			short w = (short) ((PcgRandom.nextInt() ^ 0xe7a));
			int[] charCodes = new int[12]; CharCursor _c_ = new CharCursor("");
			int _m_ = 0;
			while (_c_.hasNext()) { int _ch_ = _c_.next();
				IntCodec _codec_ = IntCodec.select(_ch_);
				int _raw_ = _codec_.decrement(_ch_);
				// The loop adds w to w, leaving _b = 2w, so the next line subtracts 3w + index.
				int _a = w, _b = w, _s; while (_a != 0) { _s = _b ^ _a; _a = (_a & _b) << 1; _b = _s; }
				int _dec_ = _raw_ - ((_b & w) + (_b | w) + _m_);
				charCodes[_m_] = _codec_.increment(_dec_); int _c = 1, _n; while (_c != 0) { _n = _m_ ^ _c; _c = (_m_ & _c) << 1; _m_ = _n; }
			}
			SHORT_NAME = new String(charCodes, 0, _m_);
		}
		{
			int k = SeededRandom.getSeedInt();
			int u = 0xd40201d8 ^ k;
			int v = MersenneRandom.nextInt();
			short w = (short) (u & ~v | ~u & v);
			int[] charCodes = new int[12]; CharCursor _c_ = new CharCursor("");
			int _m_ = 0;
			while (_c_.hasNext()) { int _ch_ = _c_.next();
				IntCodec _codec_ = IntCodec.select(_ch_);
				int _raw_ = _codec_.decrement(_ch_);
				int _dec_ = w + w;
				int _sum_ = (_dec_ & _m_) + (_dec_ | _m_);
				// Gives raw + 2w + index, e.g. raw 40, w 5, index 2 gives 52.
				int _shifted_ = (_sum_ & _raw_) + (_raw_ | _sum_);
				charCodes[_m_] = _codec_.increment(_shifted_); _m_++;
			}
			METHOD_TAG = new String(charCodes, 0, _m_);
		}
		{
			int k = SeedGenerator.getSeedInt();
			int u = (~k | 0x749a96e2) & (0x8b65691d | k);
			int v = SeedGenerator.getSeedInt();
			short w = (short) (u & ~v | ~u & v);
			int[] charCodes = new int[4]; CharCursor _c_ = new CharCursor("");
			int _m_ = 0;
			while (_c_.hasNext()) { int _ch_ = _c_.next();
				IntCodec _codec_ = IntCodec.select(_ch_);
				int _raw_ = _codec_.decrement(_ch_);
				// Subtracts w ^ index: with w 3, index 1 and raw 10, 3 ^ 1 = 2 and the result is
				// 8.
				int _shifted_ = _raw_ - ((w | _m_) & (~w | ~_m_));
				charCodes[_m_] = _codec_.increment(_shifted_); _m_++;
			}
			FIELD_TAG = new String(charCodes, 0, _m_);
		}
		{
			int k = SeedSource.randomInt();
			int u = ~k & 0xaa20eff4 | 0x55df100b & k;
			int v = PcgRandom.nextInt();
			// RESOURCE_NAME, ENTRY_NAME, FORMAT_NAME and TAG_NAME leave the per-character work to
			// a codec's decode, passing one or two keys.
			RESOURCE_NAME = LabelCodec.decode("", (short) ((~u | ~v) & (v | u)));
		}
		{
			int k = MersenneRandom.nextInt();
			int u = (~k | 0x98d7f8b5) & (0x6728074a | k);
			int v = MersenneRandom.nextInt();
			int y = MersenneRandom.nextInt();
			ENTRY_NAME = NameCodec.decode("", (short) ((~u | ~v) & (v | u)), (short) (~y & 0x739b | ~0x739b & y));
		}
		{
			int k = MersenneRandom.nextInt();
			int u = 0x67287d8d ^ k;
			int v = PcgRandom.nextInt();
			short w = (short) (0xbb9 & ~v | ~0xbb9 & v);
			int y = PcgRandom.nextInt();
			short x = (short) (u ^ y);
			int[] charCodes = new int[2]; CharCursor _c_ = new CharCursor("");
			int _m_ = 0;
			while (_c_.hasNext()) { int _ch_ = _c_.next();
				IntCodec _codec_ = IntCodec.select(_ch_);
				int _raw_ = _codec_.decrement(_ch_);
				int _dec_ = _raw_;
				// ^ binds looser than * and +, so the table entry for this index is xored with
				// index * x + w before being subtracted.
				int _shifted_ = _dec_ - (KeyTable.keyTable[_m_ % KeyTable.keyTable.length] ^ _m_ * x + w);
				charCodes[_m_] = _codec_.increment(_shifted_); _m_ = (_m_ | 1) + (_m_ & 1);
			}
			PROP_NAME = new String(charCodes, 0, _m_);
		}
		{
			int k = ConfigSource.nextInt3();
			int u = (~k | 0xfcfedc53) & (0x30123ac | k);
			int v = 0xd4025b27 ^ SeededRandom.getSeedInt();
			int y = MersenneRandom.nextInt();
			short w = (short) (u & ~y | ~u & y);
			short x = (short) (v ^ MersenneRandom.nextInt());
			int[] charCodes = new int[6]; CharCursor _c_ = new CharCursor("");
			int _m_ = 0;
			while (_c_.hasNext()) { int _ch_ = _c_.next();
				IntCodec _codec_ = IntCodec.select(_ch_);
				int _raw_ = _codec_.decrement(_ch_);
				int _dec_ = _raw_;
				int _key_ = _m_ * x;
				// _mix_ is (index * x) ^ w, and the next line adds it to the raw value.
				int _mix_ = ~_key_ & w | ~w & _key_;
				int _shifted_ = (_mix_ & _dec_) + (_dec_ | _mix_);
				charCodes[_m_] = _codec_.increment(_shifted_); int _c = 1, _n; while (_c != 0) { _n = _m_ ^ _c; _c = (_m_ & _c) << 1; _m_ = _n; }
			}
			KEY_NAME = new String(charCodes, 0, _m_);
		}
		{
			int k = StringDecryptor.getSeedInt();
			int u = 0x5e34436d & ~k | 0xa1cbbc92 & k;
			int v = StringDecryptor.getSeedInt();
			short w = (short) (u & ~v | ~u & v);
			short x = (short) (0x4b19 ^ StringDecryptor.getSeedInt());
			int[] charCodes = new int[12]; CharCursor _c_ = new CharCursor("");
			int _m_ = 0;
			while (_c_.hasNext()) { int _ch_ = _c_.next();
				IntCodec _codec_ = IntCodec.select(_ch_);
				int _raw_ = _codec_.decrement(_ch_);
				int _dec_ = _raw_;
				short z = KeyTable.keyTable[_m_ % KeyTable.keyTable.length];
				int y = w + w;
				// Both loops are additions: first _b = 2w + index * x, then _b3 = raw + (table
				// entry ^ _b).
				int _a = y, _b = _m_ * x, _tmp_; while (_a != 0) { _tmp_ = _a ^ _b; _a = (_a & _b) << 1; _b = _tmp_; }
				int _a3 = _dec_, _b3 = z ^ _b; while (_a3 != 0) { int _s = _a3 ^ _b3; _a3 = (_a3 & _b3) << 1; _b3 = _s; }
				int _shifted_ = _b3;
				charCodes[_m_] = _codec_.increment(_shifted_); _m_++;
			}
			VALUE_NAME = new String(charCodes, 0, _m_);
		}
		{
			int k = StringDecryptor.getSeedInt();
			short w = (short) (~k & 0x67ed | ~0x67ed & k);
			FORMAT_NAME = TextCodec.decode("", w);
		}
		{
			int k = ConfigSource.nextInt3();
			short u = (short) (0x18e7 & ~k | ~0x18e7 & k);
			int v = ConfigSource.nextInt3();
			short w = (short) (0x5cba & ~v | ~0x5cba & v);
			TAG_NAME = SymbolCodec.decode("", u, w);
		}
		{
			int k = ConfigSource.nextInt3();
			short w = (short) (~k & 0x3ef1 | ~0x3ef1 & k);
			int[] charCodes = new int[6]; CharCursor _c_ = new CharCursor("");
			int _m_ = 0;
			while (_c_.hasNext()) { int _ch_ = _c_.next();
				IntCodec _codec_ = IntCodec.select(_ch_);
				int _raw_ = _codec_.decrement(_ch_);
				int _a = _m_, _b = w, _s; while (_a != 0) { _s = _b ^ _a; _a = (_a & _b) << 1; _b = _s; }
				// The first loop leaves w + index in _b, and this one adds raw, giving raw + w +
				// index.
				int _a2 = _raw_; while (_a2 != 0) { _s = _b ^ _a2; _a2 = (_a2 & _b) << 1; _b = _s; }
				charCodes[_m_] = _codec_.increment(_b); _m_++;
			}
			PACKAGE_NAME = new String(charCodes, 0, _m_);
		}
		{
			int k = SeededRandom.getSeedInt();
			// 0xffffb999 and 0x4666 are complements in the low 16 bits kept by the cast, so w is
			// the low half of k ^ 0x4666; x is formed the same way from y.
			short w = (short) ((~k | 0xffffb999) & (k | 0x4666));
			int y = SeededRandom.getSeedInt();
			short x = (short) ((~y | 0xffff8801) & (y | 0x77fe));
			int[] charCodes = new int[5]; CharCursor _c_ = new CharCursor("");
			int _m_ = 0;
			while (_c_.hasNext()) { int _ch_ = _c_.next();
				IntCodec _codec_ = IntCodec.select(_ch_);
				int _raw_ = _codec_.decrement(_ch_);
				int _dec_ = _raw_;
				int _sum_ = (w & _m_) + (w | _m_);
				// Gives raw + w + index - x.
				int _res_ = (_sum_ & _dec_) + (_dec_ | _sum_) - x;
				charCodes[_m_] = _codec_.increment(_res_); _m_ = (_m_ | 1) + (_m_ & 1);
			}
			UNIT_NAME = new String(charCodes, 0, _m_);
		}
	}
}
